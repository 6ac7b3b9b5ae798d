/*
 * Handles camera capture-session configuration results for a CameraDevice on behalf of a
 * CameraCaptureController. On success the session is handed to the controller, repeating capture
 * is started, and the start time is recorded. On failure a message built around the device id is
 * logged and reported to the controller's screen as a video-record error. Every message text is
 * produced at runtime by the companion's decode routine. decode depends on buildName and on
 * reflective methods cached in ReflectionCache, so the two private helpers and that shared cache
 * work together on every text lookup.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.liveness.sdk.core.OzLivenessResultCode
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Starts the repeating request once the capture session is configured
 * and reports configuration failures.
 */
class SessionStateCallback internal constructor(
    private val device: CameraDevice,
    private val controller: CameraCaptureController
) : CameraCaptureSession.StateCallback() {

    override fun onConfigureFailed(session: CameraCaptureSession) {
        // Each text piece is produced separately: decode writes its result into element 0 of a
        // one-slot array, which is then read back and cast to String.
        val prefix = arrayOfNulls<Any>(1)
        decode(null, intArrayOf(), true, prefix)
        val id = device.id
        val suffix = arrayOfNulls<Any>(1)
        decode("",
            intArrayOf(), false, suffix)
        // The message is the first decoded piece, then the camera device id, then the second
        // decoded piece, so the failing device can be identified from the log and from the
        // reported result.
        val message = (prefix[0] as String).intern() + id + (suffix[0] as String).intern()
        val tag = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, tag)
        EventLogger.log((tag[0] as String).intern(), message)
        // Reports the failure to the controller's screen with the result code VIDEO_RECORD_ERROR
        // and the same message that was logged.
        controller.screen().onResult(OzLivenessResultCode.VIDEO_RECORD_ERROR, null, message)
        val step = callbackCounterHigh + 31
        callbackCounterLow = step % 128
        if (step % 2 == 0) {
            return
        }
        throw NullPointerException()
    }

    override fun onConfigured(session: CameraCaptureSession) {
        val step = callbackCounterHigh + 15
        callbackCounterLow = step % 128
        // The session is attached to the controller before any repeating request is issued, and
        // the same session object is then passed to startRepeating.
        controller.attachSession(session)
        // On API level 24 and below, any repeating request already on the session is stopped
        // before startRepeating is called.
        if (Build.VERSION.SDK_INT <= 24) {
            val before = callbackCounterLow + 55
            callbackCounterHigh = before % 128
            session.stopRepeating()
            val after = callbackCounterLow + 15
            callbackCounterHigh = after % 128
        }
        controller.startRepeating(session, false)
        // elapsedRealtime is monotonic and includes time spent in deep sleep, so the recorded
        // start time is not affected by wall-clock changes.
        controller.markSessionStart(SystemClock.elapsedRealtime())
    }

    companion object {
        /**
         * Byte table that buildName reads. Starting at an index set by its first argument, it
         * subtracts successive entries from a running value.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 155
        private var stringCounterLow = 0
        private var stringCounterHigh = 1
        private var callbackCounterLow = 0
        private var callbackCounterHigh = 1
        /**
         * Character table used by decode. Each decode call transforms the whole table and then
         * copies out one slice of it.
         */
        private var encodedChars: CharArray? = charArrayOf()

        // Decodes an obfuscated string into out[0].
        private fun decode(input: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            var bytes: Any? = input
            if (input != null) {
                val step = stringCounterHigh + 83
                stringCounterLow = step % 128
                if (step % 2 != 0) {
                    input.toByteArray(Charsets.ISO_8859_1)
                    throw NullPointerException()
                }
                // ISO-8859-1 maps each character to exactly one byte. This keeps one control byte
                // per character position as long as the input uses only code points 0 to 255.
                bytes = input.toByteArray(Charsets.ISO_8859_1)
            }
            val data = bytes as ByteArray?
            val cursor = CipherState()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var source = encodedChars
            if (source != null) {
                val step = stringCounterLow + 69
                stringCounterHigh = step % 128
                val size = source.size
                val decoded = CharArray(size)
                var index = if (step % 2 == 0) 1 else 0
                // Every character of the table is passed through a single-argument static method
                // found by reflection. The method is looked up once, stored in
                // ReflectionCache.values under a fixed integer key, and reused on later calls.
                while (index < size) {
                    val current = source[index]
                    val value = try {
                        val cache = ReflectionCache.values
                        var method = cache[782941219]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2165 - TextUtils.indexOf("", '0', 0, 0),
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                Color.rgb(0, 0, 0) + 16777267
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildName(first, second, (second - 2).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[782941219] = method
                        }
                        (method as Method).invoke(null, current.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps failures of the called method in
                        // InvocationTargetException. Rethrowing the cause gives callers the
                        // original exception.
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index++
                }
                source = decoded
            }
            var chars = CharArray(length)
            // Copies the slice starting at offset with the given length. An offset plus length
            // beyond the table size makes System.arraycopy throw.
            System.arraycopy(source, offset, chars, 0, length)
            // When input is null, the per-position stage is skipped and the slice passes straight
            // to rotation.
            if (data != null) {
                val step = stringCounterHigh + 55
                stringCounterLow = step % 128
                val result = CharArray(length)
                cursor.index = if (step % 2 != 0) 1 else 0
                var previous = '\u0000'
                while (true) {
                    val position = cursor.index
                    if (position >= length) {
                        chars = result
                        break
                    }
                    val branch = stringCounterHigh + 23
                    stringCounterLow = branch % 128
                    // The control byte at this position picks one of two reflective two-argument
                    // transforms. Which byte value selects the first transform depends on the
                    // parity of the counter sum.
                    if (if (branch % 2 != 0) data[position].toInt() == 0 else data[position].toInt() == 1) {
                        val current = chars[position]
                        val value = try {
                            val cache = ReflectionCache.values
                            var method = cache[958688991]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val type = ReflectionCache.loadClass(
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1128,
                                    (2809 - packedPositionForGroup.compareTo(0L)).toChar(),
                                    packedPositionForChild.compareTo(0L) + 48
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildName(first, second, (second - 1).toByte().toInt(), name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[958688991] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[position] = value
                    } else {
                        val current = chars[position]
                        val value = try {
                            val cache = ReflectionCache.values
                            var method = cache[446475258]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    KeyEvent.normalizeMetaState(0) + 244,
                                    KeyEvent.getDeadChar(0, 0).toChar(),
                                    ImageFormat.getBitsPerPixel(0) + 53
                                ) as Class<*>
                                method = type.getMethod(
                                    "",
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[446475258] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[position] = value
                    }
                    // The output just written becomes the chaining input for the next position.
                    previous = result[cursor.index]
                    try {
                        val cache = ReflectionCache.values
                        var method = cache[2132729809]
                        if (method == null) {
                            val gravity = 582 - Gravity.getAbsoluteGravity(0, 0)
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val type = ReflectionCache.loadClass(
                                gravity,
                                (1 - elapsedCpuTime.compareTo(0L)).toChar(),
                                AndroidCharacter.getMirror('0').code
                            ) as Class<*>
                            val first: Byte = 0
                            val second = first
                            val name = arrayOfNulls<Any>(1)
                            buildName(first, second, second.toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[2132729809] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation places. For example, with length 5 and rotation 2, split is
            // 3 and "abcde" becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reverses the characters, so position 0 receives the last character and position
            // length-1 receives the first.
            if (reverse) {
                val step = stringCounterLow + 45
                stringCounterHigh = step % 128
                val reversed = CharArray(length)
                var position = 0
                while (true) {
                    cursor.index = position
                    position = cursor.index
                    if (position >= length) {
                        chars = reversed
                        break
                    }
                    reversed[position] = chars[length - position - 1]
                    position++
                }
            }
            // Subtracts params[2] from every character code. For example, with shift 3 a character
            // with code 70 becomes code 67.
            if (shift > 0) {
                cursor.index = 0
                while (true) {
                    var position = cursor.index
                    if (position >= length) {
                        break
                    }
                    chars[position] = (chars[position].code - params[2]).toChar()
                    position++
                    cursor.index = position
                    val step = stringCounterHigh + 123
                    stringCounterLow = step % 128
                }
            }
            out[0] = String(chars)
        }

        // Builds a reflective member name from nameBytes into out[0].
        private fun buildName(first: Byte, second: Byte, length: Int, out: Array<Any?>) {
            val size = length * 2 + 1
            var position = first * 4 + 4
            val source = nameBytes
            var value = second * 2 + 97
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // When the table is missing, the starting value is replaced by the start index minus
            // that value, and the index advances by one.
            if (source == null) {
                value = position++ - value
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // Each byte is masked with 0xff before conversion, so negative bytes map to
                    // characters 128 to 255 rather than to negative codes.
                    out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                val next = source!![position]
                position++
                value -= next
            }
        }
    }
}
