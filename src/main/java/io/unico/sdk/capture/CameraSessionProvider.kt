/*
 * Resolves a getSystemGestureExclusionRects service by a name that is built at run time, and wraps
 * it in onStartTemporaryDetach. Invoking the object calls onSystemClosedCameraTimeoutSession. That
 * method runs decodeString twice, once for the lookup name and once for the failure message.
 * decodeString finds helper methods through ReflectionCache, which stores each Method under an int
 * key so the class is loaded only once, and it calls decodeName for their names. The init block
 * must run initNames and initFields first, because both decoders read the tables and keys those
 * methods set.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError

/**
 * Because the object is a () -> onStartTemporaryDetach, it can be passed where a factory function
 * is expected, and each call resolves the service again.
 */
internal object CameraSessionProvider : () -> onStartTemporaryDetach {
    // 0xbf18f3c8c733225a as a signed long.
    private const val MASK = -0x40e70c3738ccdda6L

    private var nameTable: ByteArray? = null
    private var nameSeed: Int = 0

    // Flow counters; with their start values they never change which branch runs.
    private var loopState: Int = 0
    private var loopStep: Int = 0
    private var flowState: Int = 0
    private var flowStep: Int = 0

    /**
     * Seed passed with lengthKey to the length lookup; XORed with MASK, it is also added to each
     * length read from a table.
     */
    private var onReleaseCamera : Int = 0
    /**
     * XORed with MASK and added to offset, this locates the entries of a string.
     */
    private var onUserClosedCameraManually : Int = 0
    private var onOpenCameraSuccess : Int = 0
    /**
     * initFields sets this to an empty array, and because it is non-null, decodeString takes its
     * byte paths.
     */
    private var onCameraReopenAfterFalseDetect : ByteArray? = null
    private var encodedShorts: ShortArray? = null

    init {
        initNames()
        loopState = 0
        loopStep = 1
        flowState = 0
        flowStep = 1
        initFields()
        // flowStep was set to 1 just above, so step is 30 and flowState becomes 30; the even step
        // skips the throw.
        val step = flowStep + 29
        flowState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    override operator fun invoke(): onStartTemporaryDetach {
        // flowState is written only in init, so step is 30 + 79 = 109, which is odd, and the
        // lookup result is returned.
        val step = flowState + 79
        flowStep = step % 128
        val detach = onSystemClosedCameraTimeoutSession()
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return detach
    }

    // Runs a reflective call and rethrows the cause of a failure when it has one.
    private inline fun <T> reflective(block: () -> T): T {
        try {
            return block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Decodes an encoded string into out[0].
    private fun decodeString(xorKey: Byte, shift: Short, prefixKey: Int, offset: Int, lengthKey: Int, out: Array<Any?>) {
        // result carries the read position, the loop index and the last two characters, while
        // builder collects the output.
        val result = DeviceInfoResult()
        val builder = StringBuilder()
        val seed = onReleaseCamera
        // Length comes from a static method that takes lengthKey and onReleaseCamera; it is cached
        // under key 210189728, which the index lookup below shares.
        var length: Int = reflective {
            val values = ReflectionCache.values
            var method = values[210189728]
            if (method == null) {
                val c = ReflectionCache.loadClass(
                    TextUtils.indexOf("", "", 0, 0) + 103,
                    38 - TextUtils.getTrimmedLength(""),
                    (ViewConfiguration.getTouchSlop() shr 8).toChar()
                ) as Class<*>
                method = c.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                values.put(210189728, method)
            }
            (method as Method).invoke(null, lengthKey, seed) as Int
        }
        // A length of -1 means the real length is stored in the tables and must be read from
        // there.
        val byteMode = length == -1
        if (byteMode) {
            val source = onCameraReopenAfterFalseDetect
            var table: ByteArray? = source
            if (source != null) {
                // Each byte goes through another cached static method, so the decoded copy may
                // differ from the source byte by byte.
                val decoded = ByteArray(source.size)
                for (index in source.indices) {
                    val step = loopStep + 71
                    loopState = step % 128
                    decoded[index] = reflective {
                        val values = ReflectionCache.values
                        var method = values[-1125455567]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val c = ReflectionCache.loadClass(
                                1819 - TextUtils.indexOf("", "", 0, 0),
                                33 - Color.red(0),
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, names)
                            method = c.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            values.put(-1125455567, method)
                        }
                        (method as Method).invoke(null, source[index].toInt()) as Byte
                    }
                }
                table = decoded
            }
            if (table != null) {
                val index: Int = reflective {
                    val values = ReflectionCache.values
                    var method = values[210189728]
                    if (method == null) {
                        val c = ReflectionCache.loadClass(
                            View.resolveSize(0, 0) + 103,
                            38 - (KeyEvent.getMaxKeyCode() shr 16),
                            View.resolveSize(0, 0).toChar()
                        ) as Class<*>
                        method = c.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values.put(210189728, method)
                    }
                    (method as Method).invoke(null, offset, onUserClosedCameraManually) as Int
                }
                // XOR with MASK followed by toInt keeps the low 32 bits, and toByte keeps the low
                // 8, so this sum wraps into -128..127.
                length = ((onCameraReopenAfterFalseDetect!![index].toLong() xor MASK).toInt().toByte() +
                        (onReleaseCamera.toLong() xor MASK).toInt()).toByte().toInt()
            } else {
                // Without a byte table, the length is read from encodedShorts at offset plus the
                // masked key and wrapped to a 16-bit short.
                length = ((encodedShorts!![offset + (onUserClosedCameraManually.toLong() xor MASK).toInt()].toLong() xor MASK)
                    .toInt().toShort() + (onReleaseCamera.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }
        // A zero or negative length leaves builder empty, so out[0] becomes an empty string.
        if (length > 0) {
            val step = loopStep + 53
            loopState = step % 128
            // Entries are read downward from this index, one per character, with one extra step in
            // byte mode.
            result.AcessoBioListener = offset + length - 2 + (onUserClosedCameraManually.toLong() xor MASK).toInt() +
                    (if (byteMode) 1 else 0)
            // The prefix method fills result's first character and returns the builder; that
            // character seeds the running value.
            val prefixBuilder: Any? = reflective {
                val values = ReflectionCache.values
                var method = values[1462324301]
                if (method == null) {
                    val c = ReflectionCache.loadClass(
                        Color.alpha(0) + 2856,
                        TextUtils.indexOf("", '0', 0, 0) + 39,
                        (63891 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, names)
                    method = c.getMethod(
                        names[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    values.put(1462324301, method)
                }
                (method as Method).invoke(null, result, prefixKey, onOpenCameraSuccess, builder)
            }
            (prefixBuilder as StringBuilder).append(result.onSystemChangedTypeCameraTimeoutFaceInference)
            result.onSystemClosedCameraTimeoutSession = result.onSystemChangedTypeCameraTimeoutFaceInference
            var table = onCameraReopenAfterFalseDetect
            if (table != null) {
                val decoded = ByteArray(table.size)
                for (index in decoded.indices) {
                    decoded[index] = (table[index].toLong() xor MASK).toInt().toByte()
                }
                table = decoded
            }
            // loopStep stays 1, so check is 22 and the byte path is taken whenever the table is
            // non-null.
            val useBytes = if (table != null) {
                val check = loopStep + 21
                loopState = check % 128
                check % 2 == 0
            } else {
                false
            }
            // Position starts at 1 because the prefix step already produced the first character,
            // so the loop adds length - 1 more.
            var position = 1
            while (true) {
                result.onErrorAcessoBio = position
                if (result.onErrorAcessoBio >= length) {
                    break
                }
                if (useBytes) {
                    val value = (onCameraReopenAfterFalseDetect!![result.AcessoBioListener--].toLong() xor MASK).toInt().toByte()
                    // Each character is the previous code plus the entry after adding shift,
                    // wrapping to the entry's width and XORing with xorKey. For example, previous
                    // code 100, entry 5, shift 0 and xorKey 0 give 105.
                    result.onSystemChangedTypeCameraTimeoutFaceInference = (result.onSystemClosedCameraTimeoutSession.code +
                            ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                } else {
                    val value = (encodedShorts!![result.AcessoBioListener--].toLong() xor MASK).toInt().toShort()
                    result.onSystemChangedTypeCameraTimeoutFaceInference = (result.onSystemClosedCameraTimeoutSession.code +
                            ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                }
                builder.append(result.onSystemChangedTypeCameraTimeoutFaceInference)
                result.onSystemClosedCameraTimeoutSession = result.onSystemChangedTypeCameraTimeoutFaceInference
                position = result.onErrorAcessoBio + 1
            }
        }
        out[0] = builder.toString()
    }

    private fun initFields() {
        onUserClosedCameraManually = -256339788
        onReleaseCamera = -952950170
        onOpenCameraSuccess = -466843679
        onCameraReopenAfterFalseDetect = ByteArray(0)
    }

    /**
     * If ServiceLocator has nothing registered under the decoded name, this throws
     * NotImplementedError, whose message is the type's simple name followed by a second decoded
     * string.
     */
    fun onSystemClosedCameraTimeoutSession(): onStartTemporaryDetach {
        val nameOut = arrayOfNulls<Any>(1)
        decodeString(
            (TextUtils.getCapsMode("", 0, 0) + 85).toByte(),
            (TextUtils.lastIndexOf("", '0', 0) - 73).toShort(),
            -589276506 + (ViewConfiguration.getMinimumFlingVelocity() shr 16),
            -931902190 + (ViewConfiguration.getTouchSlop() shr 8),
            -51 - KeyEvent.getModifierMetaStateMask().toByte(),
            nameOut
        )
        val name = (nameOut[0] as String).intern()
        val rects: Any? = ServiceLocator.resolveNamed(getSystemGestureExclusionRects::class, name)
        if (rects != null) {
            return onStartTemporaryDetach(rects as getSystemGestureExclusionRects)
        }
        val simpleName = getSystemGestureExclusionRects::class.simpleName
        val messageOut = arrayOfNulls<Any>(1)
        decodeString(
            (ImageFormat.getBitsPerPixel(0) + 27).toByte(),
            (26 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toShort(),
            TextUtils.indexOf("", "", 0, 0) - 589276571,
            -931902093 - (ViewConfiguration.getEdgeSlop() shr 16),
            -32 - (ViewConfiguration.getTapTimeout() shr 16),
            messageOut
        )
        throw NotImplementedError(simpleName + (messageOut[0] as String).intern())
    }

    // Decodes a short method name from the name table into out[0].
    private fun decodeName(offsetKey: Int, lengthKey: Int, seed: Byte, out: Array<Any?>) {
        // The first byte is seed * 3 + 66, so seed 1 gives 69; each further byte adds the next
        // table entry to the running value.
        var value = seed * 3 + 66
        val table = nameTable
        // With lengthKey 0 the size is 1, so the single byte is written and returned before the
        // table is read.
        val size = 1 - lengthKey * 4
        var position = 4 - offsetKey * 4
        val bytes = ByteArray(size)
        var index = -1
        val last = size - 1
        if (table == null) {
            val next = position + 1
            value = position + value
            position = next
        }
        while (true) {
            index++
            bytes[index] = value.toByte()
            if (index == last) {
                // Each byte becomes one char with a zero high byte.
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                return
            }
            value += table!![position]
            position++
        }
    }

    private fun initNames() {
        nameTable = ByteArray(0)
        nameSeed = 75
    }
}
