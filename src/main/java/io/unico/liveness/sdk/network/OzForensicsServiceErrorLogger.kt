/*
 * Logs an OzException by putting a message decoded at runtime in front of its stack trace and
 * passing the text to InternalLogger. An instance can be used directly as an (OzException) -> Unit
 * callback, since invoke delegates to reportError, and a shared instance sits in the companion.
 * Decoding runs a 16-round routine over pairs of characters. The round function and the position
 * step are methods found by reflection on first use and cached in ReflectionCache.values under
 * fixed keys, so later calls skip the lookup. decodeName builds those method names byte by byte
 * from cipherBytes.
 */
package io.unico.liveness.sdk.network

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView
import io.unico.internal.InternalLogger
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import io.unico.liveness.sdk.exceptions.OzException
import java.lang.reflect.Method

/**
 * Logs errors raised while sending the forensics status
 *
 */
internal class OzForensicsServiceErrorLogger : (OzException) -> Unit {

    fun reportError(e: OzException) {
        val message = arrayOfNulls<Any>(1)
        // decryptString returns its text through message[0], and the second argument sets how many
        // decoded characters are kept.
        decryptString("", KeyEvent.normalizeMetaState(0) + 45, message)
        // The stack trace is appended directly after the interned prefix, with no separator added
        // here.
        InternalLogger.log((message[0] as String).intern() + e.stackTraceToString())
    }

    override fun invoke(error: OzException) {
        reportError(error)
    }

    companion object {
        /**
         * Shared instance
         */
        @JvmField
        val instance = OzForensicsServiceErrorLogger()

        /**
         * decodeName reads this as its byte table, and decryptString reads its element at index 3
         * to seed the step method's name.
         */
        private val cipherBytes: ByteArray? = byteArrayOf()

        /**
         * Keys A and D are passed to the reflected round method, while B and C are XORed with a
         * long constant and narrowed to a char before being mixed into the shifted block value.
         */
        private val roundKeyA = '\u0dd5'
        private val roundKeyB = '\ub572'
        private val roundKeyC = '\u4fd4'
        private val roundKeyD = '\u89b4'

        /**
         * Decodes [encrypted] two characters at a time in 16 rounds each
         * and stores its first [length] characters in out[0]
         */
        private fun decryptString(encrypted: String, length: Int, out: Array<Any?>) {
            val source = encrypted.toCharArray()
            val state = CipherState()
            val result = CharArray(source.size)
            state.position = 0
            val block = CharArray(2)
            // Two characters are consumed per pass, so the source needs an even length, or
            // source[position + 1] reads past its end.
            while (state.position < source.size) {
                block[0] = source[state.position]
                block[1] = source[state.position + 1]
                // delta starts at 58224 and drops by 40503 after each of the 16 rounds, so each
                // round mixes in a different value; it is reset for every block.
                var delta = 58224
                repeat(16) {
                    val right = block[1]
                    // mixedRight combines block[0] plus delta with block[0] shifted left by 4 plus
                    // the derived key char; the round method gets it with the old block[1],
                    // block[0] >>> 5 and roundKeyA, and returns the new block[1].
                    val mixedRight = (block[0].code + delta) xor
                        ((block[0].code shl 4) + (roundKeyB.code.toLong() xor 0x2b736ea5061f95fcL).toInt().toChar().code)
                    val shiftedRight = block[0].code ushr 5
                    block[1] = try {
                        // Both halves of a round share cache key 593259010, so whichever half runs
                        // first fills it and the other reuses the method.
                        var roundMethod = ReflectionCache.values[593259010]
                        if (roundMethod == null) {
                            val owner = ReflectionCache.loadClass(
                                ((Process.getThreadPriority(0) + 20) shr 6) + 985,
                                (9726 - View.resolveSize(0, 0)).toChar(),
                                TextUtils.indexOf("", '0', 0, 0) + 41,
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            // The name arrives in methodName[0]; the method must be static with
                            // four int parameters, because invoke passes a null receiver.
                            decodeName(0, 0, 0, methodName)
                            val intType = Int::class.javaPrimitiveType
                            roundMethod = owner.getMethod(methodName[0] as String, intType, intType, intType, intType)
                            ReflectionCache.values[593259010] = roundMethod
                        }
                        (roundMethod as Method).invoke(null, right.code, mixedRight, shiftedRight, roundKeyA.code) as Char
                    } catch (t: Throwable) {
                        // Reflection wraps a target's exception in InvocationTargetException, so
                        // the cause is rethrown to surface the original error, and other failures
                        // are rethrown unchanged.
                        throw t.cause ?: t
                    }

                    // The second half repeats the scheme with the halves swapped, using the
                    // just-updated block[1], roundKeyC in the mix and roundKeyD for the call.
                    val left = block[0]
                    val mixedLeft = (block[1].code + delta) xor
                        ((block[1].code shl 4) + (roundKeyC.code.toLong() xor 0x2b736ea5061f95fcL).toInt().toChar().code)
                    val shiftedLeft = block[1].code ushr 5
                    block[0] = try {
                        var roundMethod = ReflectionCache.values[593259010]
                        if (roundMethod == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = ReflectionCache.loadClass(
                                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 985,
                                (Color.argb(0, 0, 0, 0) + 9726).toChar(),
                                TextUtils.getOffsetBefore("", 0) + 40,
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, methodName)
                            val intType = Int::class.javaPrimitiveType
                            roundMethod = owner.getMethod(methodName[0] as String, intType, intType, intType, intType)
                            ReflectionCache.values[593259010] = roundMethod
                        }
                        (roundMethod as Method).invoke(null, left.code, mixedLeft, shiftedLeft, roundKeyD.code) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    delta -= 40503
                }
                // The decoded pair is stored at the offsets it was read from, so result matches
                // source in length.
                result[state.position] = block[0]
                result[state.position + 1] = block[1]
                // Moves the state on to the next block
                try {
                    // The step method is cached under -1848364505 and receives state twice as
                    // Object arguments; nothing else here moves position, so the loop relies on
                    // this call to advance it and to end.
                    var advance = ReflectionCache.values[-1848364505]
                    if (advance == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            2308 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            32 - (Process.myPid() shr 22),
                        ) as Class<*>
                        // The step method's name is seeded from cipherBytes[3] minus 1 and from
                        // that value minus 1, passed as seed, halfLength and offset.
                        val first = (cipherBytes!![3] - 1).toByte()
                        val second = (first - 1).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeName(first, second.toInt(), second.toShort(), methodName)
                        advance = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.values[-1848364505] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Only the first length characters are kept, and a length above source.size makes the
            // String constructor throw.
            out[0] = String(result, 0, length)
        }

        /**
         * Builds a method name from [cipherBytes] and stores it in out[0]
         */
        private fun decodeName(seed: Byte, halfLength: Int, offset: Short, out: Array<Any?>) {
            // The name length is 2 × halfLength + 1 and always odd; with halfLength 0 a single
            // byte is produced from value alone, and the loop never indexes cipherBytes.
            val length = halfLength * 2 + 1
            val source = cipherBytes
            // The first byte is 122 - 52 × seed, and each later byte adds the next table byte to
            // the running value, starting at index 4 - 3 × offset.
            var index = 4 - offset * 3
            var value = 122 - seed * 52
            val decoded = ByteArray(length)
            var position = 0
            // A null table only shifts the start value and index before the loop.
            if (source == null) {
                value += index
                index++
            }
            while (true) {
                val next = position + 1
                decoded[position] = value.toByte()
                if (next == length) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value, so the
                    // low eight bits of each running value become one character.
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                value += source!![index]
                index++
                position = next
            }
        }
    }
}
