/*
 * Rebuilds three fixed strings when the class is first loaded, and compose joins caller strings
 * between further rebuilt labels. decrypt turns a char array into text two chars at a time. Each
 * pair goes through sixteen rounds that mix both halves with a running sum and four key chars,
 * with the final step of each half handed to a reflected method cached in ReflectionCache. Another
 * reflected method moves the cursor on, and decodeMethodName supplies the name for the round
 * lookup. Companion counters are stepped modulo 128 as a side effect of these calls, and their
 * parity picks whether certain branches throw.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class TextComposer {

    companion object {
        /**
         * decodeMethodName adds this table into its running value. It is read only when more than
         * one byte is built.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0
        /**
         * initKeys sets these four key chars before any decrypt call. Parts 0 and 2 mix into the
         * shifted halves, and parts 1 and 3 go to the round method.
         */
        private var keyPart0: Char = '\u0000'
        private var keyPart1: Char = '\u0000'
        private var keyPart2: Char = '\u0000'
        private var keyPart3: Char = '\u0000'
        /**
         * decrypt steps these modulo 128, and their parity at the end of decrypt decides whether
         * it throws.
         */
        private var decodeTick: Int = 0
        private var decodeTock: Int = 0
        /**
         * The init block and compose step these modulo 128.
         */
        private var flowTick: Int = 0
        private var flowTock: Int = 0

        @Deprecated("")
        @JvmField
        var firstText: String

        @Deprecated("")
        @JvmField
        var secondText: String

        @Deprecated("")
        @JvmField
        var thirdText: String

        /**
         * Order matters here: initNameTable and initKeys must run before the decrypt calls, which
         * read the name table and the key chars.
         */
        init {
            initNameTable()
            decodeTick = 0
            decodeTock = 1
            flowTick = 0
            flowTock = 1
            initKeys()
            val firstOut = arrayOfNulls<Any>(1)
            // Color.blue(0) is 0, so three chars are kept.
            decrypt("", 3 - Color.blue(0), firstOut)
            firstText = (firstOut[0] as String).intern()
            val secondOut = arrayOfNulls<Any>(1)
            // getOffsetAfter on an empty text at offset 0 returns 0, so ten chars are kept.
            decrypt("", 10 - TextUtils.getOffsetAfter("", 0), secondOut)
            secondText = (secondOut[0] as String).intern()
            val thirdOut = arrayOfNulls<Any>(1)
            decrypt("", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 5, thirdOut)
            thirdText = (thirdOut[0] as String).intern()
            // With flowTick at 0 the tick is 35, which is odd, so the throw is skipped and
            // flowTock becomes 35.
            val tick = flowTick + 35
            flowTock = tick % 128
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Decrypts an embedded string two chars at a time over 16 rounds; the round function
         * and the cursor advance are resolved by reflection and cached.
         */
        private fun decrypt(encoded: String?, length: Int, out: Array<Any?>) {
            // A null string gives null here, and the cast to CharArray below then throws.
            val source: CharArray? = if (encoded != null) {
                // With decodeTick at 0, this sets decodeTock to 49.
                val tick = decodeTick + 49
                decodeTock = tick % 128
                encoded.toCharArray()
            } else {
                null
            }
            val chars = source as CharArray
            val cursor = CipherState()
            val plain = CharArray(chars.size)
            cursor.index = 0
            val block = CharArray(2)
            // The loop ends only when cursor.index reaches the array's size, and that depends on
            // the reflected advance call at the bottom.
            while (true) {
                var position = cursor.index
                if (position >= chars.size) {
                    // length may be shorter than the decoded chars, since only the first length
                    // chars form the text.
                    val text = String(plain, 0, length)
                    val tock = decodeTock + 33
                    decodeTick = tock % 128
                    if (tock % 2 != 0) {
                        // Opaque branch: throws ArithmeticException when taken.
                        @Suppress("DIVISION_BY_ZERO")
                        74 / 0
                    }
                    out[0] = text
                    return
                }
                // Two chars are read at once, so an input of odd length makes the second read go
                // past the end.
                block[0] = chars[position]
                position++
                block[1] = chars[position]
                // sum starts at 58224 and drops by 40503 each round, giving 17721 after one round
                // and -22782 after two. It is an Int and is not cut to 16 bits.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val tock = decodeTock + 77
                    decodeTick = tock % 128
                    val right = block[1]
                    // Left-half mix: (left + sum) xor ((left shl 4) + k). The toInt().toChar()
                    // chain keeps only the low 16 bits of keyPart0 xor the constant as k.
                    val mixedLeft = (block[0].code + sum) xor
                        ((block[0].code shl 4) + (keyPart0.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val leftShifted = block[0].code ushr 5
                    val cache = ReflectionCache.values
                    // The four ints go to the reflected round method, which returns the new right
                    // half as a Char.
                    val leftArgs = arrayOf<Any?>(right.code, mixedLeft, leftShifted, keyPart1.code)
                    val newRight = try {
                        // Both half-updates share this cache key, so the class load and the name
                        // decoding happen only once for the whole run.
                        var roundMethod = cache[-1908366260]
                        if (roundMethod == null) {
                            val owner = ReflectionCache.loadClass(
                                Color.argb(0, 0, 0, 0) + 3013,
                                View.MeasureSpec.getSize(0) + 45,
                                KeyEvent.getDeadChar(0, 0).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, nameOut)
                            val name = nameOut[0] as String
                            val intType = Int::class.javaPrimitiveType
                            roundMethod = owner.getMethod(name, intType, intType, intType, intType)
                            cache[-1908366260] = roundMethod
                        }
                        (roundMethod as Method).invoke(null, *leftArgs) as Char
                    } catch (e: Throwable) {
                        // Unwraps the invoked method's own exception from the reflection wrapper.
                        throw e.cause ?: e
                    }
                    // The right half is replaced before the left is mixed, so the left update uses
                    // the new right half.
                    block[1] = newRight
                    val left = block[0]
                    val mixedRight = (block[1].code + sum) xor
                        ((block[1].code shl 4) + (keyPart2.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val rightShifted = block[1].code ushr 5
                    val rightArgs = arrayOf<Any?>(left.code, mixedRight, rightShifted, keyPart3.code)
                    val newLeft = try {
                        var roundMethod = cache[-1908366260]
                        if (roundMethod == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3013,
                                44 - ImageFormat.getBitsPerPixel(0),
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, nameOut)
                            val name = nameOut[0] as String
                            val intType = Int::class.javaPrimitiveType
                            roundMethod = owner.getMethod(name, intType, intType, intType, intType)
                            cache[-1908366260] = roundMethod
                        }
                        (roundMethod as Method).invoke(null, *rightArgs) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                    round++
                }
                // Stores the pair at the cursor position. The advance call, handed the cursor
                // twice, must then move index on to the next pair.
                val slot = cursor.index
                plain[slot] = block[0]
                plain[slot + 1] = block[1]
                try {
                    val advanceArgs = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.values
                    var advanceMethod = cache[-1606477812]
                    if (advanceMethod == null) {
                        advanceMethod = (ReflectionCache.loadClass(
                            211 - TextUtils.getOffsetBefore("", 0),
                            45 - Color.argb(0, 0, 0, 0),
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 56463).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1606477812] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, *advanceArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        @JvmStatic
        fun compose(first: String?, second: String?, third: String?): String {
            // Null arguments appear as the text null, since concatenating onto a String accepts
            // nullable values.
            val leadOut = arrayOfNulls<Any>(1)
            decrypt("", 8 - (ViewConfiguration.getLongPressTimeout() shr 16), leadOut)
            val lead = (leadOut[0] as String).intern()
            val firstJointOut = arrayOfNulls<Any>(1)
            decrypt("", Color.blue(0) + 14, firstJointOut)
            val firstJoint = (firstJointOut[0] as String).intern()
            val secondJointOut = arrayOfNulls<Any>(1)
            decrypt("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 7, secondJointOut)
            val result = lead + first + firstJoint + second + (secondJointOut[0] as String).intern() + third
            // With flowTock at 35 after init, tock is 56 and flowTick becomes 56.
            val tock = flowTock + 21
            flowTick = tock % 128
            return result
        }

        private fun initKeys() {
            keyPart2 = '\ue65f'
            keyPart3 = '\u0d1c'
            keyPart0 = '\ucaaf'
            keyPart1 = '\u9218'
        }

        private fun decodeMethodName(first: Byte, second: Short, third: Short, out: Array<Any?>) {
            // Builds third*4 + 1 bytes starting from 103 + second*2. Each later byte is the
            // previous plus nameBytes at offset, which is first read at 4 - first*4. With (0, 0,
            // 0) the size is 1, so one byte of 103 is written without reading the table.
            var value = second * 2 + 103
            var offset = 3 - first * 4
            val size = third * 4 + 1
            val table = nameBytes
            val bytes = ByteArray(size)
            var index = 0
            // Without a table, the start value becomes offset + size instead.
            if (table == null) {
                value = offset + size
            }
            while (true) {
                bytes[index] = value.toByte()
                index++
                offset++
                if (index == size) {
                    // Each byte becomes the char with the same unsigned value.
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                // value is an Int, and toByte keeps only its low eight bits at each write.
                value += table!![offset]
            }
        }

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 213
        }
    }
}
