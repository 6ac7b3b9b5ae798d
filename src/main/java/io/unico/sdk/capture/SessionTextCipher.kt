/*
 * Encrypts text to Base64 and decrypts bytes back to UTF-8 text with a javax.crypto Cipher. Key
 * and IV come from the CipherKeySource given at construction, or, for two EncryptedDataType cases,
 * from the type's own key bytes plus a fixed IV field. The cipher transformation, key algorithm
 * and charset names are built at run time by the companion's decodeString, decodeKeyString and
 * decodeBytes. Those functions call helper methods that are looked up by reflection and cached in
 * ReflectionCache.values. The companion's counters are shared by every instance and updated on
 * most calls, and parity checks on their sums can throw.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nimbusds.jose.util.Base64
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Implements TextCipher on top of the key holder that session returns; credentials() is read again
 * on each call that needs it rather than kept.
 */
class SessionTextCipher(private val session: CipherKeySource) : TextCipher {

    /**
     * Holds the state shared by every instance: decode counters, the masking key and the round-key
     * source, all mutated in place by the decode functions.
     */
    companion object onErrorAcessoBio {
        private var stringBytes: ByteArray? = byteArrayOf()

        private var xorSeed = 45
        private var counterA = 0
        private var counterB = 1
        private var stateA = 0
        private var stateB = 1
        /**
         * decodeString XORs this with a second constant to unmask each long the per-char helper
         * returns.
         */
        private var cipherKey: Long = -8022967707415168777L
        /**
         * Source of the round keys for decodeKeyString, which fails with a NullPointerException at
         * keys!! if this is null.
         */
        private var keyArray: IntArray? = IntArray(0)

        lateinit var AcessoBioListener: String
        lateinit var onUserClosedCameraManually: String
        private val keyAlgorithm: String

        /**
         * Runs once, when the companion is first used, and fills the three name fields through the
         * same decoders the instance methods use. Worked example: stateA starts at 0, so i3 = 125,
         * stateB becomes 125, and the odd sum lets the init block finish.
         */
        init {
            val keys = IntArray(0)
            val i = 4 - TextUtils.indexOf("", '0', 0, 0)
            val os = arrayOfNulls<Any>(1)
            decodeKeyString(keys, i, os)
            AcessoBioListener = (os[0] as String).intern()
            val i1 = TextUtils.getCapsMode("", 0, 0) + 8867
            val os1 = arrayOfNulls<Any>(1)
            decodeString("", i1, os1)
            onUserClosedCameraManually = (os1[0] as String).intern()
            val i2 = 45817 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            val os2 = arrayOfNulls<Any>(1)
            decodeString("", i2, os2)
            keyAlgorithm = (os2[0] as String).intern()
            val i3 = stateA + 125
            stateB = i3 % 128
            // Integrity check: an even counter sum aborts
            if (i3 % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes a string through reflectively resolved helpers; resolved methods are cached in ReflectionCache.values
        private fun decodeString(input: String?, xorKey: Int, out: Array<Any?>) {
            // counterA starts at 0, so the first call computes i = 91, which is odd and passes;
            // later calls depend on how other methods have moved counterA.
            val i = counterA + 91
            counterB = i % 128
            if (i % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            // A null input fails this cast and throws before any decoding starts.
            val text = input?.toCharArray() as CharArray
            val geolocation = Geolocation()
            // xorKey only seeds a field of the state object that is handed to every helper call;
            // it is never XORed here directly.
            geolocation.onErrorAcessoBio = xorKey
            val length = text.size
            val scrambled = LongArray(length)
            geolocation.onSystemClosedCameraTimeoutSession = 0
            val i1 = counterB + 113
            counterA = i1 % 128
            // Nothing in this loop body changes the index itself, so the loop ends only because
            // the helper cached under 2103397338 advances onSystemClosedCameraTimeoutSession.
            while (geolocation.onSystemClosedCameraTimeoutSession < text.size) {
                val i3 = counterB + 105
                counterA = i3 % 128
                val index = geolocation.onSystemClosedCameraTimeoutSession
                val c = text[index]
                val longValue = try {
                    val values = ReflectionCache.values
                    // Each helper is resolved once per id, then reused from the cache on every
                    // later call.
                    var method = values[-811286927]
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val i5 = 3116 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                        val i6 = Drawable.resolveOpacity(0, 0) + 61
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        method = (ReflectionCache.loadClass(
                            i5, i6,
                            (33777 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        values[-811286927] = method
                    }
                    (method as Method).invoke(null, c.code, geolocation, geolocation) as Long
                } catch (e: Throwable) {
                    // Rethrows the cause so the helper's own exception reaches the caller instead
                    // of the reflection wrapper.
                    throw e.cause ?: e
                }
                scrambled[index] = longValue xor (cipherKey xor 0x77e3debc8dcd6632L)
                try {
                    val values = ReflectionCache.values
                    var method = values[2103397338]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L) + 2246,
                            android.os.Process.getGidForName("") + 50,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0x38, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    (method as Method).invoke(null, geolocation, geolocation)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val decoded = CharArray(length)
            // The index must be reset here because the first pass left it at the end of the text.
            geolocation.onSystemClosedCameraTimeoutSession = 0
            while (geolocation.onSystemClosedCameraTimeoutSession < text.size) {
                val index = geolocation.onSystemClosedCameraTimeoutSession
                // Keeps only the low 16 bits of each unmasked long as the output char.
                decoded[index] = scrambled[index].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values[2103397338]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2245 - TextUtils.lastIndexOf("", '0'),
                            TextUtils.indexOf("", "") + 49,
                            (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0x38, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    (method as Method).invoke(null, geolocation, geolocation)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = String(decoded)
            val i4 = counterA + 109
            counterB = i4 % 128
            out[0] = result
        }

        // Block-decodes packed ints with round keys derived from keyArray
        private fun decodeKeyString(input: IntArray, xorKey: Int, out: Array<Any?>) {
            // The sdk object carries the two 32-bit halves of the current block and the block
            // index between helper calls.
            val sdk = UnicoSecuritySDK12()
            val block = CharArray(4)
            // Holds two chars per input int, because each 32-bit int is split into two 16-bit
            // chars.
            val buffer = CharArray(input.size * 2)
            // This first mapping pass over keyArray is used only for its size, which sets the
            // length of roundKeys.
            var keys = keyArray
            if (keys != null) {
                val i1 = counterB + 119
                counterA = i1 % 128
                val converted = IntArray(keys.size)
                for (i in keys.indices) {
                    converted[i] = try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                2211 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                                35 - TextUtils.getOffsetBefore("", 0),
                                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 6493).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        (method as Method).invoke(null, keys[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                keys = converted
            }
            val length = keys!!.size
            val roundKeys = IntArray(length)
            // The second mapping pass gives the values that are actually copied into roundKeys.
            var source = keyArray
            if (source != null) {
                val i1 = counterB + 61
                counterA = i1 % 128
                val converted = IntArray(source.size)
                for (i in source.indices) {
                    converted[i] = try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 2211,
                                35 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (6493 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        (method as Method).invoke(null, source[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                source = converted
            }
            // roundKeys needs at least 18 entries, since the rounds use indices 0 to 15 and the
            // final step uses 16 and 17.
            System.arraycopy(source, 0, roundKeys, 0, length)
            sdk.onSystemClosedCameraTimeoutSession = 0
            while (sdk.onSystemClosedCameraTimeoutSession < input.size) {
                val pos = sdk.onSystemClosedCameraTimeoutSession
                // Each block takes two ints, input[pos] and input[pos + 1], so input must have an
                // even length or the last read overruns.
                block[0] = (input[pos] shr 16).toChar()
                block[1] = input[pos].toChar()
                block[2] = (input[pos + 1] shr 16).toChar()
                block[3] = input[pos + 1].toChar()
                sdk.onUserClosedCameraManually = (block[0].code shl 16) + block[1].code
                sdk.AcessoBioListener = (block[2].code shl 16) + block[3].code
                UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(roundKeys)
                val i1 = counterA + 21
                counterB = i1 % 128
                // Runs 16 Feistel rounds. In each round the left half is XORed with the round key
                // and mixed, the helper derives a new right half from it, and the halves are then
                // swapped.
                for (round in 0 until 16) {
                    sdk.onUserClosedCameraManually = sdk.onUserClosedCameraManually xor roundKeys[round]
                    val mixed = UnicoSecuritySDK12.onErrorAcessoBio(sdk.onUserClosedCameraManually)
                    val next = try {
                        val values = ReflectionCache.values
                        var method = values[-264183923]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                View.MeasureSpec.getMode(0) + 2337,
                                (ViewConfiguration.getScrollBarSize() shr 8) + 38,
                                (45425 - KeyEvent.getDeadChar(0, 0)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0x39, name)
                            method = type.getMethod(
                                name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            values[-264183923] = method
                        }
                        (method as Method).invoke(null, sdk, mixed, sdk, sdk) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sdk.onUserClosedCameraManually = sdk.AcessoBioListener
                    sdk.AcessoBioListener = next
                }
                // Undoes the swap from the last round, then XORs the halves with round keys 16 and
                // 17.
                val left = sdk.onUserClosedCameraManually
                val right = sdk.AcessoBioListener
                sdk.onUserClosedCameraManually = right
                sdk.AcessoBioListener = left
                val low = left xor roundKeys[16]
                sdk.AcessoBioListener = low
                val high = right xor roundKeys[17]
                sdk.onUserClosedCameraManually = high
                // The high half is written first, each half as two 16-bit chars.
                block[0] = (high ushr 16).toChar()
                block[1] = high.toChar()
                block[2] = (low ushr 16).toChar()
                block[3] = low.toChar()
                UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(roundKeys)
                val at = sdk.onSystemClosedCameraTimeoutSession
                // Writes four chars starting at twice the int index; for example, a block at int
                // index 2 fills buffer[4] through buffer[7].
                buffer[at * 2] = block[0]
                buffer[at * 2 + 1] = block[1]
                buffer[at * 2 + 2] = block[2]
                buffer[at * 2 + 3] = block[3]
                // As in decodeString, the loop advances only because this helper moves
                // sdk.onSystemClosedCameraTimeoutSession.
                try {
                    val values = ReflectionCache.values
                    var method = values[-1207453755]
                    if (method == null) {
                        val i6 = 2754 - Gravity.getAbsoluteGravity(0, 0)
                        val i7 = KeyEvent.keyCodeFromString("") + 45
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ReflectionCache.loadClass(
                            i6, i7,
                            ((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 2, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-1207453755] = method
                    }
                    (method as Method).invoke(null, sdk, sdk)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Here xorKey is the number of chars kept from the start of the buffer; a count larger
            // than the buffer throws an IndexOutOfBoundsException.
            out[0] = String(buffer, 0, xorKey)
        }

        // Builds a short name from stringBytes; each byte becomes one char with a zero high byte
        private fun decodeBytes(
            key: Int,
            index: Int,
            decoded: Short,
            out: Array<Any?>
        ) {
            // Builds the chars by a running sum. The first char is decoded + 65, and each later
            // char adds the next byte of stringBytes, read from offset key * 3 + 4.
            val encoded = stringBytes
            // With index 0 the length is 1, so only the seed char is produced and stringBytes is
            // never read; larger indices give a length below 1.
            val length = 1 - index * 4
            var position = key * 3 + 4
            var value = decoded + 65
            val decodedChars = ByteArray(length)
            val last = length - 1
            var i = 0
            // When stringBytes is null the seed is shifted by the start offset; any read after
            // that would fail at encoded!!.
            if (encoded == null) {
                value += position++
            }
            while (true) {
                decodedChars[i] = value.toByte()
                if (i == last) {
                    // Masks each byte to 0..255, so every char has a zero high byte.
                    out[0] = String(CharArray(decodedChars.size) { (decodedChars[it].toInt() and 0xff).toChar() })
                    return
                }
                i++
                val b = encoded!![position]
                position++
                value += b
            }
        }
    }
    /**
     * Turns the session's key text and IV text into UTF-8 bytes and pairs them, key first, then
     * IV.
     */
    private fun credentials(): onUserClosedCameraManually {
        val keyHolder = session.onUserClosedCameraManually()
        val keyText = keyHolder.AcessoBioListener()
        val keyBytes = keyText.toByteArray(StandardCharsets.UTF_8)
        val ivBytes = keyHolder.onUserClosedCameraManually().toByteArray(StandardCharsets.UTF_8)
        return onUserClosedCameraManually(keyBytes, ivBytes)
    }
    /**
     * Encrypts with the session credentials. The steps are: decode the transformation name, init
     * in ENCRYPT_MODE with a key under the decoded algorithm name and the IV, encode the text in
     * the decoded charset, run doFinal, and Base64-encode the result.
     */
    override fun onSystemChangedTypeCameraTimeoutFaceInference(plainText: String): String? {
        val credentials = credentials()

        val ki = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 8867
        val ki1 = arrayOfNulls<Any>(1)
        decodeString("", ki, ki1)
        val key = Cipher.getInstance((ki1[0] as String).intern())

        val ka = View.combineMeasuredStates(0, 0) + 45817
        val ka1 = arrayOfNulls<Any>(1)
        decodeString("", ka, ka1)
        key.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(credentials.onSystemChangedTypeCameraTimeoutFaceInference(), (ka1[0] as String).intern()),
            IvParameterSpec(credentials.onErrorAcessoBio())
        )

        val index = Gravity.getAbsoluteGravity(0, 0) + 5
        val keyArray0 = arrayOfNulls<Any>(1)
        // The empty IntArray is the block input, and index is the number of chars kept from the
        // decoded buffer.
        decodeKeyString(IntArray(0), index, keyArray0)
        val textBytes = plainText.toByteArray(Charset.forName((keyArray0[0] as String).intern()))

        // The nimbus Base64 object holds the encoded text, and toString returns it.
        val encoded = Base64.encode(key.doFinal(textBytes)).toString()
        // The result is returned only when stateB + 33 is even; an odd sum throws instead.
        val i4 = stateB + 33
        stateA = i4 % 128
        if (i4 % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return encoded
    }

    /**
     * Selects key and IV by dataType and hands them to decryptWith, which returns null when
     * decryption fails.
     */
    override fun onSystemChangedTypeCameraTimeoutFaceInference(encryptedBytes: ByteArray, dataType: EncryptedDataType?): String? {
        val i = stateB + 97
        stateA = i % 128
        if (dataType == null) {
            val i3 = stateB + 3
            stateA = i3 % 128
        }
        // A null dataType falls to the else branch, so it decrypts with the session credentials.
        return when (dataType) {
            // This case uses the key bytes from dataType itself and the fixed IV in the field
            // declared just below.
            EncryptedDataType.onSystemChangedTypeCameraTimeoutFaceInference -> {
                decryptWith(encryptedBytes, dataType.onUserClosedCameraManually(), onSystemChangedTypeCameraTimeoutFaceInference)
            }
            // This case also takes its key from dataType, but its IV is the start field.
            EncryptedDataType.AcessoBioListener -> {
                decryptWith(encryptedBytes, dataType.onUserClosedCameraManually(), start)
            }
            else -> {
                val credentials = credentials()
                decryptWith(encryptedBytes, credentials.onSystemChangedTypeCameraTimeoutFaceInference(), credentials.onErrorAcessoBio())
            }
        }
    }
    /**
     * Fixed IV for the first EncryptedDataType case.
     */
    private val onSystemChangedTypeCameraTimeoutFaceInference = byteArrayOf()
    /**
     * Decrypts in DECRYPT_MODE with the given key and IV under the decoded names. The counter
     * update after the try block runs only when decryption succeeds.
     */
    private fun decryptWith(ciphertext: ByteArray, secretBytes: ByteArray, ivBytes: ByteArray): String? {
        val plain = try {

            val ki = 8867 - (android.os.Process.myTid() shr 22)
            val ki1 = arrayOfNulls<Any>(1)
            decodeString("", ki, ki1)
            val cipher = Cipher.getInstance((ki1[0] as String).intern())

            val ki2 = 45816 - KeyEvent.getModifierMetaStateMask().toByte()
            val ki3 = arrayOfNulls<Any>(1)
            decodeString("", ki2, ki3)
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(secretBytes, (ki3[0] as String).intern()),
                IvParameterSpec(ivBytes)
            )

            val clearBytes = cipher.doFinal(ciphertext)
            String(clearBytes, StandardCharsets.UTF_8)

        } catch (e: Exception) {
            return null
        }
        val i = stateA + 19
        stateB = i % 128
        return plain
    }
    /**
     * Pairs key bytes with IV bytes for one cipher init.
     */
    inner class onUserClosedCameraManually(key: ByteArray, iv: ByteArray) {
        private val AcessoBioListener = key

        private val onUserClosedCameraManually = iv

        /**
         * Returns the IV bytes, the second constructor argument.
         */
        fun onErrorAcessoBio(): ByteArray {
            return onUserClosedCameraManually
        }

        /**
         * Returns the key bytes, the first constructor argument.
         */
        fun onSystemChangedTypeCameraTimeoutFaceInference(): ByteArray {
            return AcessoBioListener
        }
    }
    /**
     * Fixed IV for the EncryptedDataType.AcessoBioListener case.
     */
    private val start = byteArrayOf()
}
