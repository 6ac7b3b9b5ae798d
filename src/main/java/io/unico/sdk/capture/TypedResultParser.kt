/*
 * Turns a RawResult into a ParsedResult by the type string in its metadata. parse narrows the type
 * by hash code to one of three cases, confirms it by full string equality against a decoded
 * string, and hands the raw result to the matching ResultFactory method, returning null for any
 * other type. All state lives in the companion, whose init block sets the byte and char keys
 * before decoding the three tags, since decodeString and decodeBytes read them. decodeString runs
 * 16 rounds over each pair of chars, with a round function found by reflection and cached in
 * ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class TypedResultParser {

    companion object {

        /**
         * Only decodeBytes reads this table, and only for bytes after the first of a name.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0

        /**
         * Round keys for decodeString: charKeyOne and charKeyFour go straight to the round
         * function, while charKeyTwo and charKeyThree are mixed into the shifted term.
         */
        private var charKeyOne: Char = ' '
        private var charKeyTwo: Char = ' '
        private var charKeyThree: Char = ' '
        private var charKeyFour: Char = ' '

        /**
         * Set once in the companion's init; reading one earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var tagA: String
        lateinit var tagB: String
        lateinit var tagC: String

        /**
         * Step counters; every write stores a value modulo 128.
         */
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var seedState: Int = 0
        private var nextState: Int = 1

        init {
            // The keys must be in place before the tags below are decoded, because decodeString
            // and decodeBytes read them.
            initKeys()
            stateA = 0
            stateB = 1
            seedState = 0
            nextState = 1
            initCharKeys()
            run {
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                // The length is 8, moved by -1, 0 or +1 according to the sign of the packed
                // position.
                val length = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 8
                val temp = decodeString("", length).intern()
                this.tagA = temp
            }
            run {
                val maxVolume = AudioTrack.getMaxVolume()
                // Same pattern: 8, adjusted by the sign of the platform's maximum volume.
                val length = 8 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                val temp = decodeString("", length).intern()
                this.tagB = temp
            }
            run {
                val cpuTime = android.os.Process.getElapsedCpuTime()
                // Here the base is 4, adjusted by the sign of the elapsed CPU time.
                val length = 4 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                val temp = decodeString("", length).intern()
                this.tagC = temp
            }
            val counter = this.seedState + 13
            this.nextState = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
        }

        /** Picks the factory for the result's type string, or returns null for an unknown type. */
        @JvmStatic
        fun parse(rawResult: RawResult): ParsedResult? {
            val counter = this.seedState + 81
            this.nextState = counter % 128
            // The hashCode picks a branch cheaply, and the equality check inside each branch
            // rejects another string that shares the hash.
            val type = rawResult.metadata().type()
            when (type.hashCode()) {
                -1734390947 -> {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val length = 8 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    if (type == decodeString("", length).intern()) {
                        return ResultFactory.forAltLongType(rawResult)
                    }
                }
                -374342539 -> {
                    val length = TextUtils.lastIndexOf("", '0', 0) + 8
                    if (type == decodeString("", length).intern()) {
                        val branchCounter = this.seedState + 11
                        this.nextState = branchCounter % 128
                        return ResultFactory.forLongType(rawResult)
                    }
                }
                69040 -> {
                    val length = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3
                    if (type == decodeString("", length).intern()) {
                        return ResultFactory.forShortType(rawResult)
                    }
                }
            }
            // Unknown types, and hash matches that fail the equality check, end here.
            return null
        }

        // Decodes an obfuscated string with a 16-round block cipher whose round function is looked up reflectively.
        private fun decodeString(
            s: String, length: Int
        ): String {
            // Chars are decoded two at a time, so the input length must be even; an odd length
            // sends the read of cursor.position + 1 out of bounds.
            val charArray = s.toCharArray()
            val cursor = CipherState()
            // charArray2 is as long as the input and only its first length chars are returned, so
            // length may not exceed the input size.
            val charArray2 = CharArray(charArray.size)
            cursor.position = 0
            val array = CharArray(2)
            val startCounter = this.stateB + 109
            this.stateA = startCounter % 128
            while (cursor.position < charArray.size) {
                val loopCounter = this.stateA + 61
                this.stateB = loopCounter % 128
                array[0] = charArray[cursor.position]
                array[1] = charArray[cursor.position + 1]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so each
                // round mixes in a different value.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val roundCounter = this.stateA + 41
                    this.stateB = roundCounter % 128
                    val rightChar = array[1]
                    // The left char plus sum is XORed with the left char shifted left by 4 plus a
                    // key. toInt keeps the low 32 bits of the key XOR and toChar keeps the low 16,
                    // so only the constant's low 16 bits count. The round function then combines
                    // this, the left char shifted right by 5, the old right char and charKeyOne.
                    val sumHex = (array[0].code + sum) xor
                            ((array[0].code shl 4) + (charKeyTwo.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val rightSumHex = array[0].code ushr 5
                    val keyOne = charKeyOne
                    val values = ReflectionCache.values
                    // array[1] is replaced before array[0] is computed, and the second step reads
                    // the new array[1], so swapping the two steps would change every output char.
                    array[1] = try {
                        // Both steps share one cache key, so the Method found here is reused by
                        // the second step and by later rounds and calls.
                        var method = values.get(-1908366260)
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val cls = ReflectionCache.loadClass(
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 3013,
                                46 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                (ViewConfiguration.getTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = decodeBytes(b, b1.toShort(), b1.toShort())
                            method = cls.getMethod(
                                name,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            values.put(-1908366260, method)
                        }
                        (method as Method).invoke(null, rightChar.code, sumHex, rightSumHex, keyOne.code) as Char
                    } catch (e: Throwable) {
                        // Rethrowing the cause surfaces the round function's own exception instead
                        // of the reflection wrapper.
                        throw e.cause ?: e
                    }
                    val leftChar = array[0]
                    val sumHex2 = (array[1].code + sum) xor
                            ((array[1].code shl 4) + (charKeyThree.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val rightSumHex2 = array[1].code ushr 5
                    val keyFour = charKeyFour
                    array[0] = try {
                        var method = values.get(-1908366260)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                KeyEvent.keyCodeFromString("") + 3013,
                                TextUtils.indexOf("", "") + 45,
                                (android.os.Process.getGidForName("") + 1).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = decodeBytes(b, b1.toShort(), b1.toShort())
                            method = cls.getMethod(
                                name,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            values.put(-1908366260, method)
                        }
                        (method as Method).invoke(null, leftChar.code, sumHex2, rightSumHex2, keyFour.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    sum -= 40503
                    round++

                    val endCounter = this.stateA + 77
                    this.stateB = endCounter % 128
                }
                val position = cursor.position
                // The decoded pair is written back at the positions it was read from.
                charArray2[position] = array[0]
                charArray2[position + 1] = array[1]

                // Advances the cursor to the next block
                try {
                    // The loop's only exit is cursor.position reaching the input size, and only
                    // this reflected call changes the position.
                    val values = ReflectionCache.values
                    var method = values.get(-1606477812)
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = (ReflectionCache.loadClass(
                            211 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            46 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            (TextUtils.getOffsetAfter("", 0) + 56463).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(-1606477812, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(charArray2, 0, length)
        }

        /**
         * Called from init before any decoding; decodeString reads all four keys in every round.
         */
        private fun initCharKeys() {
            this.charKeyThree = 20573.toChar()
            this.charKeyFour = 33932.toChar()
            this.charKeyTwo = 53254.toChar()
            this.charKeyOne = 56699.toChar()
        }

        // Builds a short name from the key bytes; each byte becomes one Latin-1 char.
        private fun decodeBytes(b: Byte, s: Short, s2: Short): String {
            // size is b * 3 + 1. Both callers pass 0 for b, so the name is one byte and the loop
            // returns before touching keyBytes.
            val size = b * 3 + 1
            var index = 3 - s2 * 3
            val bArr = this.keyBytes
            var value = 103 - s * 3
            val bArr2 = ByteArray(size)
            val length = size - 1
            // Without a table, the start value is shifted by the index instead.
            if (bArr == null) {
                value += index
            }
            var i = 0
            while (true) {
                index++
                bArr2[i] = value.toByte()
                if (i == length) {
                    return String(bArr2, Charsets.ISO_8859_1)
                }
                // For longer names, each further byte adds the next table byte to the running
                // value.
                value = bArr!![index] + value
                i++
            }
        }

        /**
         * Must run before decodeBytes reads keyBytes past a name's first byte.
         */
        private fun initKeys() {
            this.keyBytes = byteArrayOf()
            this.keySeed = 148
        }
    }
}
