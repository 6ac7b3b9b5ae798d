/*
 * Holds an optional FaceTec session result for subclasses and, in its companion, produces strings
 * by running packed int arrays through a 16-round Feistel decoder. The companion init fills
 * keyWords and lookupBytes before any decoding, because decodeString expands keyWords into its
 * subkeys and decodeKey reads lookupBytes. decodeString and transformKeyWords rely on static
 * methods found by reflection. Each method is located on first use through ReflectionCache and a
 * name from decodeKey, then reused from the cache. Each decoded result is interned before it is
 * stored in a field or returned in a StringTriple.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration

import com.facetec.sdk.FaceTecSessionResult

import java.lang.reflect.Method

abstract class SessionResultHolder {
    /**
     * Starts null until something assigns a result, so every read must handle null.
     */
    protected var sessionResult: FaceTecSessionResult? = null

    companion object {
        /**
         * Source words for the decoder's subkeys; decodeString dereferences it with !!, so it must
         * be set before the first decode.
         */
        private var keyWords: IntArray? = null

        /**
         * Byte table that decodeKey subtracts from when it builds names longer than one byte.
         */
        private var lookupBytes: ByteArray? = null

        @JvmField
        var decodedNameA: String

        @JvmField
        var decodedNameB: String

        @JvmField
        var decodedNameC: String

        /**
         * Order matters: the tables are set first because every decodeString call below reads
         * keyWords.
         */
        init {
            lookupBytes = byteArrayOf()
            initKeyWords()
            val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val firstOut = arrayOfNulls<Any>(1)
            // The length argument is 6 plus the sign of the returned degrees, so a result of 0.0
            // gives 6 characters.
            decodeString(
                intArrayOf(),
                (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1) + 6,
                firstOut
            )
            // Interning stores the pooled instance, so the field is identical to any equal string
            // literal.
            decodedNameA = (firstOut[0] as String).intern()
            val secondOut = arrayOfNulls<Any>(1)
            // Any edge slop below 65536 shifts to 0, giving a length of 8.
            decodeString(intArrayOf(), (ViewConfiguration.getEdgeSlop() shr 16) + 8, secondOut)
            decodedNameB = (secondOut[0] as String).intern()
            val maxVolume = AudioTrack.getMaxVolume()
            val thirdOut = arrayOfNulls<Any>(1)
            // A positive maximum volume makes the sign term 1 and the length 7; these four words
            // form two 64-bit blocks, room for 8 characters.
            decodeString(
                intArrayOf(-1856716797, -184620058, 234490825, 1572820365),
                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 6,
                thirdOut
            )
            decodedNameC = (thirdOut[0] as String).intern()
        }

        private fun initKeyWords() {
            keyWords = intArrayOf()
        }

        // Maps each key word through a dynamically loaded transform method.
        private fun transformKeyWords(words: IntArray): IntArray {
            val result = IntArray(words.size)
            for (i in words.indices) {
                result[i] = try {
                    // The method is looked up once and cached under this fixed key, and later
                    // elements and later calls reuse it.
                    var method = ReflectionCache.values.get(-414434691)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            2210 - TextUtils.lastIndexOf("", '0', 0, 0),
                            35 - Color.alpha(0),
                            (6493 - Color.argb(0, 0, 0, 0)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKey(0, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.values.put(-414434691, method)
                    }
                    (method as Method).invoke(null, words[i]) as Int
                } catch (e: Throwable) {
                    // Reflection wraps failures of the invoked method in an
                    // InvocationTargetException, so its cause is rethrown to surface the original
                    // exception.
                    throw e.cause ?: e
                }
            }
            return result
        }

        // Decrypts pairs of packed words block by block and stores the first `length` chars in out[0].
        private fun decodeString(words: IntArray, length: Int, out: Array<Any?>) {
            val state = UnicoSecuritySDK12()
            val block = CharArray(4)
            val chars = CharArray(words.size * 2)
            // keyWords is transformed twice: the first result only sizes subkeys, and the second
            // is copied into it.
            var key = keyWords
            if (key != null) {
                key = transformKeyWords(key)
            }
            val subkeys = IntArray(key!!.size)
            var source = keyWords
            if (source != null) {
                source = transformKeyWords(source)
            }
            System.arraycopy(source, 0, subkeys, 0, subkeys.size)
            state.blockIndex = 0
            // Nothing in this method advances blockIndex after zeroing it, so the loop ends only
            // if the reflective call at the end of each pass changes it on state.
            while (state.blockIndex < words.size) {
                var index = state.blockIndex
                // Each int holds two 16-bit chars, high half first, so a pair of words is one
                // 64-bit block; for example 0x00410042 splits into 0x0041 and 0x0042 and is
                // rejoined by (hi shl 16) + lo.
                block[0] = (words[index] shr 16).toChar()
                block[1] = words[index].toChar()
                block[2] = (words[index + 1] shr 16).toChar()
                index++
                block[3] = words[index].toChar()
                state.leftHalf = (block[0].code shl 16) + block[1].code
                state.rightHalf = (block[2].code shl 16) + block[3].code
                UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(subkeys)
                // Each round XORs the left half with its subkey, mixes it, combines through the
                // reflective call, then swaps halves; with the two used after the loop, subkeys
                // needs at least 18 entries.
                for (round in 0 until 16) {
                    state.leftHalf = state.leftHalf xor subkeys[round]
                    val mixed = UnicoSecuritySDK12.onErrorAcessoBio(state.leftHalf)
                    val next = try {
                        var method = ReflectionCache.values.get(-264183923)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                Color.green(0) + 2337,
                                KeyEvent.normalizeMetaState(0) + 38,
                                (ImageFormat.getBitsPerPixel(0) + 45426).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeKey(0, 0, 0x39, nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.values.put(-264183923, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.leftHalf = state.rightHalf
                    state.rightHalf = next
                }
                // These steps undo the last round's swap and XOR the halves with subkeys 16 and
                // 17.
                val previousLeft = state.leftHalf
                state.leftHalf = state.rightHalf
                val swappedLeft = state.leftHalf
                state.rightHalf = previousLeft
                val outRight = previousLeft xor subkeys[16]
                state.rightHalf = outRight
                val outLeft = swappedLeft xor subkeys[17]
                state.leftHalf = outLeft
                // toChar keeps only the low 16 bits, so ushr here and shr at the input give the
                // same chars.
                block[0] = (outLeft ushr 16).toChar()
                block[1] = outLeft.toChar()
                block[2] = (outRight ushr 16).toChar()
                block[3] = outRight.toChar()
                UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(subkeys)
                val position = state.blockIndex
                // Chars land at blockIndex * 2, which fits four chars per pair if blockIndex steps
                // by two: the pair at index 2 then fills chars 4 to 7.
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]
                try {
                    var method = ReflectionCache.values.get(-1207453755)
                    if (method == null) {
                        val complexValue = TypedValue.complexToFloat(0)
                        val cls = ReflectionCache.loadClass(
                            (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 2754,
                            44 - MotionEvent.axisFromString(""),
                            (AndroidCharacter.getMirror('0').code - 48).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKey(0, 0, 2, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.values.put(-1207453755, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so length must not exceed twice words.size or
            // the String constructor throws.
            out[0] = String(chars, 0, length)
        }

        // Builds a reflective method name from the lookup table.
        private fun decodeKey(offset: Short, count: Byte, seed: Int, out: Array<Any?>) {
            // With count 0 the array holds one byte, seed + 65, and the loop returns before the
            // table is read, so offset then has no effect.
            var index = 3 - offset * 4
            var value = seed + 65
            val table = lookupBytes
            val size = count * 4 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // With a null table only count 0 completes, since every later byte dereferences the
            // table.
            if (table == null) {
                value = last - value
            }
            while (true) {
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value -= table!![index]
            }
        }

        // A session's liveness data starts with no cancel counted.
        @JvmStatic
        fun defaultStatus(): Int = 0

        @JvmStatic
        protected fun createStringTriple(): StringTriple {
            val firstOut = arrayOfNulls<Any>(1)
            decodeString(
                intArrayOf(-1856716797, -184620058, 234490825, 1572820365),
                7 - (ViewConfiguration.getLongPressTimeout() shr 16),
                firstOut
            )
            val first = (firstOut[0] as String).intern()
            // The length of a zero vector is 0, so the sign term is 0 and the length 8.
            val pointLength = PointF.length(0.0f, 0.0f)
            val secondOut = arrayOfNulls<Any>(1)
            decodeString(
                intArrayOf(),
                8 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                secondOut
            )
            val second = (secondOut[0] as String).intern()
            val thirdOut = arrayOfNulls<Any>(1)
            // Any key-repeat timeout below 65536 ms gives length 6.
            decodeString(intArrayOf(), (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 6, thirdOut)
            val third = (thirdOut[0] as String).intern()
            return StringTriple(first, second, third)
        }
    }
}
