/*
 * CameraSessionEvent holds an optional error code and an optional closing time, compares and
 * hashes instances by those two values, and renders them as a map or a string. The map keys and
 * the string labels are built at call time by decryptString. Every member advances the counters
 * stateA and stateB, kept modulo 128 and shared by all instances through the companion object.
 * decryptString resolves four helper methods reflectively through ReflectionCache, caches them in
 * ReflectionCache.values under fixed integer keys, and names three of them with decodeString,
 * which reads cipherKey.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import java.util.Objects

/**
 * Both properties are nullable, and only errorCode is exposed; closedAt is reachable from outside
 * only through equals, hashCode, toMap and toString.
 */
class CameraSessionEvent(
    val errorCode: Double?,
    private val closedAt: Long?
) {
    /**
     * Equality checks identity first, then the type, then both fields with Objects.equals, so two
     * events whose fields are both null compare equal.
     */
    override fun equals(other: Any?): Boolean {
        val counter = stateA
        stateB = (counter + 47) % 128
        if (this === other) {
            stateB = (counter + 15) % 128
            return true
        }

        if (other !is CameraSessionEvent) {
            return false
        }
        return Objects.equals(errorCode, other.errorCode) && Objects.equals(closedAt, other.closedAt)
    }

    /**
     * The result follows the usual 31-based scheme: with errorCode hashing to h and closedAt null,
     * the result is h * 31 + 0.
     */
    override fun hashCode(): Int {
        val errorCode = this.errorCode
        val errorHash: Int
        // When errorCode is null, the error part comes from the parity of stateB + 97 rather than
        // from any field value.
        if (errorCode == null) {
            val next = stateB + 97
            stateA = next % 128
            // stateB is always odd here, so a missing error code hashes to 0
            errorHash = if (next % 2 != 0) 1 else 0
            stateB = (next % 128 + 5) % 128
        } else {
            errorHash = errorCode.hashCode()
            stateA = (stateB + 93) % 128
        }
        val closedHash: Int
        // A null closedAt contributes 0 to the hash, matching how Objects.equals treats two nulls
        // as equal.
        if (closedAt == null) {
            stateB = (stateA + 73) % 128
            closedHash = 0
        } else {
            closedHash = closedAt.hashCode()
        }
        return errorHash * 31 + closedHash
    }

    /**
     * Both keys are decoded and interned on every call; the values are the raw nullable fields, so
     * null entries stay in the map, and mapOf keeps only the later pair if the two keys ever came
     * out equal.
     */
    fun toMap(): Map<String, Any?> {
        stateB = (stateA + 29) % 128
        val errorKey = decryptString(Drawable.resolveOpacity(0, 0) - 1340979060,
            ((ViewConfiguration.getEdgeSlop() shr 16) + 10625).toChar(),
            "\u0000\u0000\u0000\u0000",
            "",
            ""
        ).intern()
        val closedKey = decryptString(View.combineMeasuredStates(0, 0) - 1630639770,
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
            "\u0000\u0000\u0000\u0000",
            "",
            ""
        ).intern()
        val map = mapOf(errorKey to errorCode, closedKey to closedAt)
        stateB = (stateA + 71) % 128
        return map
    }

    /**
     * Kotlin string concatenation renders a null errorCode or closedAt as the text null instead of
     * failing.
     */
    override fun toString(): String {
        val result = decryptString(Process.myTid() shr 22,
            (TextUtils.lastIndexOf("", '0', 0) + 19021).toChar(),
            "\u0000\u0000\u0000\u0000",
            "",
            ""
        ).intern() + errorCode + decryptString(ViewConfiguration.getFadingEdgeLength() shr 16,
            (48 - AndroidCharacter.getMirror('0').code).toChar(),
            "\u0000\u0000\u0000\u0000",
            "",
            ""
        ).intern() + closedAt + ""
        stateB = (stateA + 43) % 128
        return result
    }

    companion object {
        /**
         * sequenceA and sequenceB belong to decryptString, while stateA and stateB are advanced by
         * the instance methods; all four stay within 0..127.
         */
        private var sequenceB = 1
        private var sequenceA = 0
        private var stateB = 1
        private var stateA = 0
        /**
         * These three keys are folded together for every output character in decryptString.
         */
        private var xorKeyLong = 6839738066101246680L
        private var xorKeyInt = 1521392344
        private var xorKeyChar = '\u6dfb'
        /**
         * Source bytes that decodeString reads to build reflective method names.
         */
        private var cipherKey: ByteArray? = byteArrayOf()

        /**
         * Decodes an obfuscated string; the key schedule is driven by methods
         * looked up reflectively and cached in [ReflectionCache.values].
         */
        private fun decryptString(
            kInt: Int,
            kChar: Char,
            key1: String,
            ciphertext: String,
            key2: String
        ): String {
            // decryptString decodes one character per ciphertext character, using working copies
            // of key1 and key2 that are rewritten as it goes, so each character depends on those
            // before it.
            sequenceA = (sequenceB + 63) % 128
            val key2CharArray =
                key2.toCharArray()
            val ciphertextCharArray =
                ciphertext.toCharArray()
            val check = sequenceB + 97
            sequenceA = check % 128
            val key1CharArray =
                key1.toCharArray()
            // The call fails when sequenceB + 97 is odd; on the first call sequenceB is 1, so
            // check is 98 and decoding goes ahead, after which sequenceB becomes (98 + 99) % 128 =
            // 69.
            if (check % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            sequenceB = (sequenceA + 99) % 128

            val state = CipherState()
            val key2Copy = CharArray(key2CharArray.size)
            val key1Copy = CharArray(key1CharArray.size)
            System.arraycopy(key2CharArray, 0, key2Copy, 0, key2CharArray.size)
            System.arraycopy(
                key1CharArray,
                0,
                key1Copy,
                0,
                key1CharArray.size
            )

            // key2 must have at least one character and key1 at least three, or these writes throw
            // ArrayIndexOutOfBoundsException.
            key2Copy[0] = (key2Copy[0].code xor kChar.code).toChar()
            key1Copy[2] =
                (key1Copy[2].code + kInt.toChar().code).toChar()

            val finalResult = CharArray(ciphertextCharArray.size)
            // state.index is both the loop counter and an input to the reflective helpers, so it
            // is set before the first lookup.
            state.index = 0
            while (state.index < ciphertextCharArray.size) {
                sequenceB = (sequenceA + 89) % 128
                try {
                    val values = ReflectionCache.values

                    // Each helper is looked up only once; after it is stored under its fixed key,
                    // later iterations and later calls reuse the cached Method.
                    var firstIndexMethod = values[-1733323225]
                    if (firstIndexMethod == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val cls = ReflectionCache.loadClass(
                            (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 1766,
                            52 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0, name)
                        firstIndexMethod = cls.getMethod(name[0] as String, Any::class.java)
                        values[-1733323225] = firstIndexMethod
                    }
                    // firstIndex and secondIndex are later used as indices into the four-character
                    // key copies, so they have to fall within those arrays.
                    val firstIndex = (firstIndexMethod as Method).invoke(null, state) as Int

                    var secondIndexMethod = values[351683580]
                    if (secondIndexMethod == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectionCache.loadClass(
                            (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 1975,
                            35 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (58425 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 5, name)
                        secondIndexMethod = cls.getMethod(name[0] as String, Any::class.java)
                        values[351683580] = secondIndexMethod
                    }
                    val secondIndex = (secondIndexMethod as Method).invoke(null, state) as Int

                    // The index % 4 keeps the read inside a four-character key2Copy.
                    val stepValue = key2Copy[state.index % 4].code * 32718
                    val stepChar = key1Copy[firstIndex]
                    var advanceMethod = values[1203819248]
                    if (advanceMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            1726 - Color.green(0),
                            41 - KeyEvent.keyCodeFromString(""),
                            (27416 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 7, name)
                        advanceMethod = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        values[1203819248] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, stepValue, stepChar.code)

                    val mixValue = key2Copy[secondIndex].code * 32718
                    val mixChar = key1Copy[firstIndex]
                    var combineMethod = values[-439014654]
                    if (combineMethod == null) {
                        val first = (Process.myTid() shr 22) + 175
                        val complex = TypedValue.complexToFloat(0)
                        val cls = ReflectionCache.loadClass(
                            first,
                            (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 36,
                            Color.argb(0, 0, 0, 0).toChar()
                        ) as Class<*>
                        combineMethod = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values[-439014654] = combineMethod
                    }
                    val combined = (combineMethod as Method).invoke(null, mixValue, mixChar.code) as Char

                    // Writing back into both key copies at secondIndex is what makes the key
                    // stream change from one character to the next.
                    key1Copy[secondIndex] = combined
                    key2Copy[secondIndex] = state.nextChar
                    val position = state.index
                    // Each of the three companion keys is XORed with the same 64-bit mask before
                    // they are combined, and kFinal is recomputed on every iteration.
                    val kFinal = (xorKeyLong xor 0x5eeba1885aae9ad8L) xor
                            (xorKeyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor
                            (xorKeyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()
                    // The output character is key2Copy[secondIndex] XOR the ciphertext character
                    // XOR kFinal, cut back to 16 bits by toInt().toChar().
                    finalResult[position] =
                        ((key2Copy[secondIndex].code xor ciphertextCharArray[position].code).toLong() xor kFinal)
                            .toInt().toChar()
                    state.index = position + 1
                } catch (e: Throwable) {
                    // Reflective calls wrap failures in InvocationTargetException, so the cause is
                    // rethrown when there is one, and callers see the helper's own exception.
                    throw e.cause ?: e
                }
            }
            return String(finalResult)
        }

        /** Builds a method name from [cipherKey] and stores it in `out[0]`. */
        private fun decodeString(x: Short, y: Byte, z: Short, out: Array<Any?>) {
            // With x = 0, reading starts at offset 4 of data, and the length is 2 * y + 1 bytes.
            var i = 4 - x * 4
            val data = cipherKey
            val dataSize = y * 2 + 1
            var t = z + 113
            val result = ByteArray(dataSize)
            if (data == null) {
                t = i - t
                i++
            }
            // With y = 0, dataSize is 1, so the loop stores t once and stops before it reads data;
            // every call here passes y = 0.
            var j = 0
            while (true) {
                result[j] = t.toByte()
                if (j + 1 == dataSize) break
                t -= data!![i]
                i++
                j++
            }

            // ISO-8859-1 maps each byte to exactly one character, so the name has dataSize
            // characters.
            out[0] = String(result, Charsets.ISO_8859_1)
        }
    }
}
