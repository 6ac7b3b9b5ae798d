/*
 * Builds a CaptureDescribedSession from the injected Context and the CaptureDescription resolved
 * from ServiceLocator. If no description is resolved, it throws NotImplementedError whose message
 * is the type's simple name plus a suffix produced at run time. decodeString produces that suffix
 * two characters at a time, using helper methods it loads by reflection, names through decodeName
 * and caches in ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.content.Context
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal class DescribedSessionFactory(private val context: Context) : () -> CaptureDescribedSession {
    override fun invoke(): CaptureDescribedSession {
        val description = ServiceLocator.resolve(CaptureDescription::class)
        // A non-null resolve result is cast, so a registration of another type fails here with
        // ClassCastException.
        if (description != null) {
            return CaptureDescribedSession(context, description as CaptureDescription)
        }
        val simpleName = CaptureDescription::class.simpleName
        // View.resolveSizeAndState(0, 0, 0) gives 0 for an unspecified zero spec, so the requested
        // length is 28 characters.
        val messageLength = 28 - View.resolveSizeAndState(0, 0, 0)
        val decoded = arrayOfNulls<Any>(1)
        decodeString("", messageLength, decoded)
        throw NotImplementedError(simpleName + (decoded[0] as String).intern())
    }

    private companion object {
        private val nameBytes: ByteArray? = byteArrayOf()

        private const val mixKeyA = '\u44b1'
        private const val mixKeyB = '\ufcf9'
        private const val mixKeyC = '\ue8c8'
        private const val mixKeyD = '\ud71b'

        /**
         * Decodes [encoded] block by block through reflectively loaded helpers and stores
         * the first [length] characters in out[0].
         */
        private fun decodeString(encoded: String, length: Int, out: Array<Any?>) {
            // Input is read two characters at a time, so the encoded text must have even length;
            // an odd length makes the read at position + 1 go out of bounds.
            val input = encoded.toCharArray()
            val cursor = CipherState()
            val output = CharArray(input.size)
            cursor.position = 0
            val block = CharArray(2)
            while (cursor.position < input.size) {
                block[0] = input[cursor.position]
                block[1] = input[cursor.position + 1]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so every
                // round mixes with a different offset, wrapping freely in Int arithmetic.
                var sum = 58224
                for (round in 0 until 16) {
                    val second = block[1].code
                    // firstMix adds sum to the first half and XORs that with the first half
                    // shifted left by 4 plus a key value; the key value is mixKeyA folded with a
                    // fixed 64-bit mask and cut to 16 bits. firstShift is the first half shifted
                    // right by 5.
                    val firstMix = (block[0].code + sum) xor
                        ((block[0].code shl 4) + (mixKeyA.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val firstShift = block[0].code ushr 5
                    try {
                        val cache = ReflectionCache.values
                        // The helper is cached under a fixed key shared by both half updates, so
                        // the class load and four-Int method lookup run only while that entry is
                        // still empty.
                        var mixMethod = cache[-1908366260]
                        if (mixMethod == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val owner = ReflectionCache.loadClass(
                                minVolume.compareTo(0.0f) + 3013,
                                zoomControlsTimeout.compareTo(0L) + 44,
                                (elapsedCpuTime.compareTo(0L) - 1).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, methodName)
                            mixMethod = owner.getMethod(
                                methodName[0] as String,
                                Int::class.java,
                                Int::class.java,
                                Int::class.java,
                                Int::class.java
                            )
                            cache[-1908366260] = mixMethod
                        }
                        // The helper computes the new second half from the old second half, the
                        // mix, the shift and mixKeyB; its result is cast to Char, so any other
                        // return type fails here.
                        block[1] = (mixMethod as Method).invoke(null, second, firstMix, firstShift, mixKeyB.code) as Char
                    } catch (e: Throwable) {
                        // Unwrapping the cause rethrows the helper's own exception instead of the
                        // reflective wrapper.
                        throw e.cause ?: e
                    }

                    val first = block[0].code
                    val secondMix = (block[1].code + sum) xor
                        ((block[1].code shl 4) + (mixKeyC.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val secondShift = block[1].code ushr 5
                    try {
                        val cache = ReflectionCache.values
                        var mixMethod = cache[-1908366260]
                        if (mixMethod == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0', 0, 0) + 3014,
                                45 - TextUtils.getOffsetBefore("", 0),
                                (TextUtils.indexOf("", '0', 0) + 1).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, methodName)
                            mixMethod = owner.getMethod(
                                methodName[0] as String,
                                Int::class.java,
                                Int::class.java,
                                Int::class.java,
                                Int::class.java
                            )
                            cache[-1908366260] = mixMethod
                        }
                        block[0] = (mixMethod as Method).invoke(null, first, secondMix, secondShift, mixKeyD.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }
                // Each block's result is written back at the positions it was read from, so output
                // keeps the input's length.
                output[cursor.position] = block[0]
                output[cursor.position + 1] = block[1]
                // Advances the cursor to the next block.
                try {
                    val cache = ReflectionCache.values
                    // A reflected two-argument method advances the cursor, receiving it twice; the
                    // while loop ends only once that call moves position to or past the input
                    // size.
                    var advanceMethod = cache[-1606477812]
                    if (advanceMethod == null) {
                        val classId = 211 - TextUtils.indexOf("", "", 0, 0)
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        advanceMethod = (ReflectionCache.loadClass(
                            classId,
                            45 - complexToFraction.compareTo(0.0f),
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 56463).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1606477812] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length characters are kept, so length must not exceed the decoded
            // size.
            out[0] = String(output, 0, length)
        }

        /**
         * Builds a method name from [nameBytes] and stores it in out[0].
         */
        private fun decodeName(seed: Short, offset: Int, base: Short, out: Array<Any?>) {
            val data = nameBytes
            // With seed 0 and base 0, as both callers pass, length is 1 and value starts at 103,
            // so the loop writes that single byte and returns before reading data.
            val length = seed * 3 + 1
            var index = 3 - offset * 4
            var value = base * 2 + 103
            val bytes = ByteArray(length)
            var position = -1
            val last = length - 1
            if (data == null) {
                value = index + value
            }
            while (true) {
                position++
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    // The java.lang.String(byte[], hibyte) constructor turns each byte into the
                    // low byte of a char with a zero high byte.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                value += data!![index]
            }
        }
    }
}
