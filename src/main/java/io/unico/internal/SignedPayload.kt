/*
 * Holds a base64 payload, its signature and an encryption public key as a Gson-mapped value whose
 * equality and hash compare all three strings. toString joins the fields with three labels, each
 * built at run time by decryptString from numbers computed out of platform calls with fixed
 * inputs. decryptString shifts each character by an offset and passes it through a reflected
 * method cached in ReflectionCache.values. A second cached method advances a shared CipherState,
 * and the buffer is then rotated and optionally reversed. decodeString builds the reflected method
 * names from keyBytes, which the companion's init sets.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Gson maps the JSON keys payload_b64, signature and enc_public_key to these properties through
 * the SerializedName annotations.
 */
data class SignedPayload(
    @SerializedName("payload_b64")
    val payloadB64: String,
    @SerializedName("signature")
    val signature: String,
    @SerializedName("enc_public_key")
    val encPublicKey: String,
) {
    /**
     * Identity short-circuits first, any non-SignedPayload including null is unequal, and the
     * fields are compared in declaration order until the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SignedPayload) return false

        if (payloadB64 != other.payloadB64) return false
        if (signature != other.signature) return false
        if (encPublicKey != other.encPublicKey) return false

        return true
    }

    /**
     * Folds the field hashes with multiplier 31 in the order equals compares them, giving (31*a +
     * b)*31 + c for field hashes a, b, c, with Int overflow wrapping silently.
     */
    override fun hashCode(): Int {
        var result = payloadB64.hashCode()
        result = 31 * result + signature.hashCode()
        result = 31 * result + encPublicKey.hashCode()
        return result
    }

    override fun toString(): String {
        // Only the sign of this value is used: it maps to -1, 0 or 1 and is added to 118 to form
        // the offset.
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        // decryptString returns through a one-element array, so each label needs its own holder,
        // read and cast right after the call.
        val prefixOut = arrayOfNulls<Any>(1)
        decryptString(
            false,
            3 - View.resolveSizeAndState(0, 0, 0),
            "",
            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 118,
            19 - Color.green(0),
            prefixOut
        )
        val prefix = (prefixOut[0] as String).intern()
        val payload = payloadB64
        // Only the sign of the friction matters here: a positive value gives offset 121 - 1 = 120,
        // and zero gives 121.
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val signatureLabelOut = arrayOfNulls<Any>(1)
        decryptString(
            true,
            12 - View.resolveSize(0, 0),
            "",
            121 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
            TextUtils.indexOf("", '0', 0) + 13,
            signatureLabelOut
        )
        val signatureLabel = (signatureLabelOut[0] as String).intern()
        val sig = signature
        // For an input of 0 the conversion yields 0.0, so the sign term is 0 and the rotation
        // below is 17.
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val keyLabelOut = arrayOfNulls<Any>(1)
        decryptString(
            true,
            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 17,
            "",
            Color.green(0) + 120,
            19 - TextUtils.getOffsetAfter("", 0),
            keyLabelOut
        )
        // Concatenates label, payload, label, signature, label, key in that order; the trailing
        // empty string adds nothing.
        return prefix + payload + signatureLabel + sig + (keyLabelOut[0] as String).intern() + encPublicKey + ""
    }

    companion object {
        private var keyLength = 0
        private var keyBytes: ByteArray? = null
        /**
         * Passed as the second int argument to the first reflected per-character method in
         * decryptString.
         */
        private var seed = 0
        private fun initKeys() {
            keyBytes = byteArrayOf()
            keyLength = 16
        }

        /**
         * Runs when the companion is first initialized, so keyBytes and seed are set before
         * toString reaches either decoder.
         */
        init {
            initKeys()
            seed = -789469687
        }

        // Builds a reflective method name from the key bytes.
        private fun decodeString(size: Short, start: Byte, first: Byte, out: Array<Any?>) {
            // The first byte is 66 + first*52, so first = 1 gives 118 and first = 0 gives 66, and
            // count = 1 + size*4, so size 0 yields a one-byte name.
            var value = 66 + first * 52
            var keyIndex = 3 - start * 4
            val count = 1 + size * 4
            val source: ByteArray? = keyBytes
            val result = ByteArray(count)
            var position = 0
            // With no key array, the start value becomes count minus keyIndex; for size 0 and
            // start 0 that is 1 - 3 = -2.
            if (source == null) {
                value = count - keyIndex
            }
            while (true) {
                val next = position + 1
                result[position] = value.toByte()
                // The loop exits right after writing the last byte, so with count 1 no key byte is
                // read. Otherwise each later byte is the previous value minus the key byte at
                // keyIndex + 1 onward.
                if (next == count) {
                    // This String constructor uses hibyte 0, so each byte becomes one char holding
                    // that byte's unsigned value.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                keyIndex++
                val step: Byte = source!![keyIndex]
                position = next
                value += -step
            }
        }

        // Decodes an obfuscated string: shifts and transforms each char, then rotates and optionally reverses the result.
        private fun decryptString(
            reverse: Boolean,
            rotation: Int,
            encoded: String,
            offset: Int,
            length: Int,
            out: Array<Any?>
        ) {
            // The loop is bounded by length rather than encoded.length, so encoded must hold at
            // least length chars.
            val chars: CharArray = encoded.toCharArray()
            val state = CipherState()
            var decoded = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                state.current = chars[index]
                // Each char first gets offset added to its code, so code 10 with offset 118
                // becomes 128, before the reflected transform with seed.
                decoded[index] = (offset + state.current.code).toChar()
                val c = decoded[index]
                val cache = ReflectionCache.values
                val charValue: Char
                try {
                    // The Method is looked up once and stored under a fixed key, so later
                    // characters and later calls reuse it without reflection lookups.
                    var method: Any? = cache[1226702474]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1252,
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 36
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 1, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1226702474] = method
                    }
                    // Invoking with a null receiver requires a static method; its char result
                    // replaces decoded[index].
                    charValue = (method as Method).invoke(null, c.code, seed) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target, so rethrowing the cause
                    // surfaces the underlying exception, while other failures are rethrown as they
                    // are.
                    throw e.cause ?: e
                }
                decoded[index] = charValue
                try {
                    var method: Any? = cache[76565688]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectionCache.loadClass(
                            1211 - Color.red(0),
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                            42 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0, name)
                        // Nothing else in this loop changes state.index, so progress through the
                        // characters depends on this method, which receives the same CipherState
                        // twice.
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[76565688] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Moves the first rotation chars to the end: with length 5 and rotation 2, ABCDE
            // becomes CDEAB. Rotation must not exceed length.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(
                    copy, 0, decoded,
                    length - state.rotation,
                    state.rotation
                )
                System.arraycopy(
                    copy, state.rotation,
                    decoded, 0, length - state.rotation
                )
            }
            // Fills a new array from the end of decoded, so CDEAB becomes BAEDC, again relying on
            // the cached state method to advance state.index.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = decoded[(length - index) - 1]
                    try {
                        val cache = ReflectionCache.values
                        var method: Any? = cache[76565688]
                        // When the forward loop ran at least once, the method is already cached
                        // under this same key and this branch is skipped.
                        if (method == null) {
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val cls = ReflectionCache.loadClass(
                                1212 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1),
                                (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 41
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[76565688] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                decoded = reversed
            }
            out[0] = String(decoded)
        }
    }
}
