/*
 * Uploads a capture and reports whether the server accepted it. First it fetches the session for
 * the request key, then stores that session and the key in the shared settings before the payload
 * goes to the uploader. The upload result then becomes a Success or a Failure. The companion
 * object holds static tables, keys and step counters that two private helpers share. Those helpers
 * rebuild strings character by character and look up their helper methods by reflection, caching
 * each lookup in ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Gets its uploader, settings and session repository through the constructor; process uses all
 * three in a fixed order on each call that gets past the session fetch.
 */
internal class DefaultCaptureProcessor(
        private val uploader: CaptureUploader,
        sessionSettings: SessionSettings,
        private val sessionRepository: SessionRepository
) : CaptureProcessor {

    /**
     * Holds the same instance passed to the constructor, so anything process writes here is
     * visible to the uploader and to any other holder of that settings object.
     */
    private val sessionSettings: SessionSettings =
            sessionSettings

    /**
     * Returns Success carrying the response's isAccepted flag when the upload yields a response,
     * and Failure otherwise; a CaptureException from the fetch, the settings writes or the upload
     * also becomes Failure, while any other exception propagates.
     */
    override suspend fun process(request: CaptureRequest): OperationResult<Boolean> {
        val entryStep = stepSeed + 119
        stepCursor = entryStep % 128
        return try {
            // A null key is turned into a non-null value with orEmpty before the repository
            // lookup, so the fetch always receives a String.
            val session = sessionRepository.fetchSession(request.key().orEmpty())
            val resumedStep = stepSeed + 79
            stepCursor = resumedStep % 128
            // The serialized session must be stored before upload, because the uploader reads its
            // context from sessionSettings rather than from the request.
            sessionSettings.setSession(
                    ResultSerializer.serialize(session)
            )
            // The key is written only when present; a null key leaves whatever key the settings
            // already held.
            request.key()?.also { sessionSettings.setKey(it) }
            val upload = uploader.upload(
                    request.payload(),
                    sessionSettings
            )

            // A missing value is treated as failure, and the error is then read from the same
            // upload result.
            val response = OperationResults.valueOrNull(upload) as UploadResponse?
            if (response == null) {
                OperationResult.Failure(OperationResults.errorOf(upload))
            } else {
                OperationResult.Success(response.isAccepted())
            }
        } catch (e: CaptureException) {
            // Only CaptureException is mapped to Failure here.
            OperationResult.Failure(e)
        }
    }

    /**
     * Every field below is static and shared by all instances and by both helpers, so each
     * decodeString call reads and advances the same cursors.
     */
    companion object {

        /**
         * Source bytes that buildDecodedString reads when it produces more than one byte.
         */
        private var decodeKeyBytes: ByteArray?
        private var decodeKeyOffset: Int
        private var encodedShorts: ShortArray?
        private var cursorA: Int
        /**
         * cursorA and cursorB are always reassigned as a sum modulo 128, which keeps them between
         * 0 and 127 while the sums stay non-negative.
         */
        private var cursorB: Int
        private var stepCursor: Int
        private var stepSeed: Int
        /**
         * These three keys are never used directly; each is XORed with the same 64-bit constant
         * before it serves as an offset or addend.
         */
        private var indexKey: Int
        private var charKey: Int
        private var appendKey: Int
        private var encodedBytes: ByteArray?

        init {

            decodeKeyBytes = byteArrayOf()
            decodeKeyOffset = 186
            encodedShorts = null
            cursorA = 0
            cursorB = 1
            stepCursor = 0
            stepSeed = 1

            indexKey = 1142589286
            charKey = -952950246
            appendKey = 1766293843

            encodedBytes = byteArrayOf()
        }

        // Rebuilds a string from the encoded tables, resolving its helper methods by reflection.
        private fun decodeString(xorKey: Byte, shift: Short, seed: Int, startIndex: Int, lengthSeed: Int, out: Array<Any?>) {
            // Carries the walk's index, current and previous characters and count between the loop
            // and the reflective append helper.
            val state = DeviceInfoResult()
            val builder = StringBuilder()
            val charKeyValue = charKey
            // Gets the output length from a reflective two-int method; the Method is cached under
            // a fixed key, so the class load and lookup happen only on the first call.
            var length: Int = try {
                val values = ReflectionCache.values
                var method = values[210189728]
                if (method == null) {
                    val loaded = ReflectionCache.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 103,
                            TextUtils.indexOf("", "", 0, 0) + 38,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                    ) as Class<*>
                    method = loaded.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values[210189728] = method
                }
                (method as Method).invoke(null, lengthSeed, charKeyValue) as Int
            } catch (e: Throwable) {
                // Unwraps the reflection wrapper so callers see the invoked method's own
                // exception.
                throw e.cause ?: e
            }
            val useBytes: Boolean
            // The byte table is chosen only when the reflective length is -1 and the derived step
            // is even; every other case reads the short table.
            if (length == -1) {
                val step = cursorB + 61
                cursorA = step % 128
                useBytes = step % 2 == 0
            } else {
                useBytes = false
            }
            if (useBytes) {
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    val step = cursorA + 85
                    cursorB = step % 128
                    // Each byte goes through a reflective single-int method whose name is itself
                    // rebuilt by buildDecodedString.
                    for (index in 0 until size) {
                        val encoded = bytes[index]
                        decoded[index] = try {
                            val values = ReflectionCache.values
                            var method = values[-1125455567]
                            if (method == null) {
                                val loaded = ReflectionCache.loadClass(
                                        View.MeasureSpec.getSize(0) + 1819,
                                        SystemClock.uptimeMillis().compareTo(0L) + 32,
                                        (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = first
                                val nameHolder = arrayOfNulls<Any>(1)
                                buildDecodedString(first.toInt(), second.toShort(), (second - 1).toByte().toShort(), nameHolder)
                                method = loaded.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                                values[-1125455567] = method
                            }
                            (method as Method).invoke(null, encoded.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val source = encodedBytes
                    val indexKeyValue = indexKey
                    val position: Int = try {
                        val values = ReflectionCache.values
                        var method = values[210189728]
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass(
                                    TextUtils.lastIndexOf("", '0', 0) + 104,
                                    39 - SystemClock.elapsedRealtime().compareTo(0L),
                                    Color.red(0).toChar()
                            ) as Class<*>
                            method = loaded.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            values[210189728] = method
                        }
                        (method as Method).invoke(null, startIndex, indexKeyValue) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Recomputes the length from the table entry at the reflectively derived
                    // position, adding the XORed charKey and truncating to a byte.
                    length = ((source!![position].toLong() xor 0xbf18f3c8c733225auL.toLong()).toInt().toByte()
                            + (charKey.toLong() xor 0xbf18f3c8c733225auL.toLong()).toInt()).toByte().toInt()
                } else {
                    length = ((encodedShorts!![startIndex + (indexKey.toLong() xor 0xbf18f3c8c733225auL.toLong()).toInt()]
                            .toLong() xor 0xbf18f3c8c733225auL.toLong()).toInt().toShort()
                            + (charKey.toLong() xor 0xbf18f3c8c733225auL.toLong()).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips the walk, so out receives the empty builder's
            // contents.
            if (length > 0) {
                // The walk starts near the far end of the entry and moves backwards, because the
                // loop below decrements the index on every read.
                state.index = startIndex + length - 2 +
                        (indexKey.toLong() xor 0xbf18f3c8c733225auL.toLong()).toInt() +
                        (if (useBytes) 1 else 0)
                val appendKeyValue = appendKey
                val appended: Any? = try {
                    val values = ReflectionCache.values
                    var method = values[1462324301]
                    if (method == null) {
                        val loaded = ReflectionCache.loadClass(
                                2856 - Color.argb(0, 0, 0, 0),
                                KeyEvent.getDeadChar(0, 0) + 38,
                                (ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 63891).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildDecodedString(first.toInt(), second.toShort(), (-second).toByte().toShort(), nameHolder)
                        method = loaded.getMethod(
                                nameHolder[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Any::class.java
                        )
                        values[1462324301] = method
                    }
                    (method as Method).invoke(null, state, seed, appendKeyValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    // A working copy of the byte table is XORed with the low byte of the constant;
                    // the loop below still reads from encodedBytes itself.
                    for (index in 0 until size) {
                        val step = cursorB + 71
                        cursorA = step % 128
                        decoded[index] = (bytes[index].toLong() xor 0xbf18f3c8c733225auL.toLong()).toInt().toByte()
                    }
                    bytes = decoded
                }
                var count = 1
                val readBytes = bytes != null
                // count starts at 1 because one character is already appended, and the loop stops
                // once count reaches length, giving length characters in all.
                while (true) {
                    state.count = count
                    if (state.count >= length) {
                        break
                    }
                    var step = cursorA
                    val next = step + 123
                    cursorB = next % 128
                    // Only an odd step value continues the walk; an even one ends it by throwing
                    // NullPointerException.
                    if (next % 2 != 0) {
                        if (readBytes) {
                            step += 47
                            cursorB = step % 128
                            val encoded = (encodedBytes!![state.index--].toLong() xor 0xbf18f3c8c733225auL.toLong()).toInt().toByte()
                            // Each character is the previous one plus the adjusted entry XORed
                            // with xorKey; for example, previous 65, entry plus shift 3 and xorKey
                            // 1 give 3 xor 1 = 2, so the new code is 67.
                            state.current = (state.previous.code + ((encoded + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val encoded = (encodedShorts!![state.index--].toLong() xor 0xbf18f3c8c733225auL.toLong()).toInt().toShort()
                            state.current = (state.previous.code + ((encoded + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        count = state.count + 1
                    } else {
                        throw NullPointerException()
                    }
                }
            }
            // The caller must pass an array with at least one slot; the finished string goes into
            // slot 0.
            out[0] = builder.toString()
        }

        // Builds a short method name from the key bytes.
        private fun buildDecodedString(lengthFactor: Int, valueSeed: Short, indexSeed: Short, out: Array<Any?>) {
            // The output size is 1 - 2 * lengthFactor, so lengthFactor 0, as used by both callers
            // in this object, gives a single byte, and the loop returns before it reads
            // decodeKeyBytes.
            var value = valueSeed * 3 + 66
            var index = indexSeed + 4
            val size = 1 - lengthFactor * 2
            val bytes = decodeKeyBytes
            val result = ByteArray(size)
            var position = -1
            val last = size - 1
            // This branch changes only the starting value; the loop still writes that value first.
            if (bytes == null) {
                value = -value + index
                position = -1
            }
            while (true) {
                position++
                result[position] = value.toByte()
                index++
                if (position == last) {
                    // The String(byte[], int) constructor uses the second argument as each char's
                    // high byte, so 0 maps every byte straight to a char code from 0 to 255.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                // Each later byte is the running value minus the key byte at the advancing index.
                value = -bytes!![index] + value
            }
        }

    }
}
