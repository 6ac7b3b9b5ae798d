/*
 * Holds a validation response whose five fields are bound to JSON keys through Gson's
 * SerializedName, with equals and hashCode covering every field. toString builds its text by
 * joining each field value with label strings produced by the private companion toString. That
 * helper turns an input string into a new one character by character, calling helper methods that
 * it looks up by reflection and caches in ReflectionCache.values under fixed integer keys.
 * decodeName builds the name of one of those helper methods from nameBytes. Results come back
 * through a one-element out array rather than a return value.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The primary constructor is private; body lacks JvmField, so it is reached through a getter while
 * the other fields are public.
 */
data class ValidationResponse private constructor(

    @JvmField
    @SerializedName("dateTime")
    var dateTime: String? = null,

    @JvmField
    @SerializedName("endPointValidate")
    var endPointValidate: String? = null,

    @JvmField
    @SerializedName("success")
    var success: Boolean? = null,

    @SerializedName("body")
    val body: String? = null,

    @JvmField
    @SerializedName("extraBody")
    var extraBody: String? = null
) {

    /**
     * The only way to create an instance here; every field starts null.
     */
    constructor() : this(null, null, null, null, null)

    companion object {

        // decodeName adds one entry of this array per generated character after the first.
        private var nameBytes: ByteArray? = byteArrayOf()

        // Combined with a fixed mask at each character before storing, so both values must stay
        // paired.
        private var cipherKey: Long = -4660430491349220661L

        // Decodes an encoded string with helper methods looked up by reflection; the result is written to out[0].
        private fun toString(values: String?, op: Int, `out`: Array<Any?>) {
            // The non-null assertion throws NullPointerException when values is null.
            val chars = values!!.toCharArray()
            // state carries the key and the loop index shared with the reflective helpers.
            val state = CipherState()
            state.key = op
            val length = chars.size
            val decoded = LongArray(length)
            state.index = 0
            // The loop never increments state.index itself; the advance helper invoked below must
            // move it forward or the loop never ends.
            while (state.index < chars.size) {
                val index = state.index
                try {
                    val map = ReflectionCache.values
                    // The first lookup resolves the method by reflection and caches it, so later
                    // characters and calls reuse it.
                    var callChecked = map[-811286927]

                    if (callChecked == null) {
                        val returnType = (ReflectionCache.loadClass(
                            TextUtils.getCapsMode("", 0, 0) + 3115,
                            TextUtils.lastIndexOf("", '0') + 62,
                            (KeyEvent.normalizeMetaState(0) + 33776).toChar()
                        ) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        map.put(-811286927, returnType)
                        callChecked = returnType
                    }
                    // Gets the per-character transform as a Long from the character code and the
                    // shared state.
                    val r = (callChecked as Method).invoke(null, chars[index].code, state, state) as Long
                    decoded[index] = r xor (cipherKey xor 0x77e3debc8dcd6632L)

                    var advance = map[2103397338]
                    if (advance == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val helperClass = ReflectionCache.loadClass(
                            2246 - (if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1),
                            49 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            View.resolveSize(0, 0).toChar()
                        ) as Class<*>
                        // The method name comes from decodeName through a one-element array.
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        advance = helperClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        map.put(2103397338, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (th: Throwable) {
                    // Rethrows the underlying cause, such as the target of an
                    // InvocationTargetException, so the helper's own exception surfaces.
                    throw th.cause ?: th
                }
            }

            // Second pass narrows each Long to a Char, keeping the low 16 bits: 0x10041 becomes
            // 65601, then 0x41.
            val arrChar = CharArray(length)
            // Reset because the first pass left the index at the end.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                arrChar[index] = decoded[index].toInt().toChar()
                try {
                    val map = ReflectionCache.values
                    // Same cache key as the first pass, so the method is normally already resolved
                    // here.
                    var advance = map[2103397338]
                    if (advance == null) {
                        val helperClass = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0) + 2246,
                            49 - (ViewConfiguration.getTapTimeout() shr 16),
                            View.MeasureSpec.getSize(0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        advance = helperClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        map.put(2103397338, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            }
            `out`[0] = String(arrChar)
        }

        // Builds a helper method name from the seed values and nameBytes; the result is written to out[0].
        private fun decodeName(lengthSeed: Byte, offsetSeed: Short, valueSeed: Int, `out`: Array<Any?>) {
            // size is lengthSeed * 3 + 1, so lengthSeed 1 gives four characters, each the previous
            // value plus the next byte from nameBytes.
            var value = valueSeed * 3 + 121
            val bytes = nameBytes
            val size = lengthSeed * 3 + 1
            var position = 4 - offsetSeed * 2
            val result = ByteArray(size)
            var count: Int
            // When nameBytes is null, the first value becomes position + size and reading starts
            // one byte later.
            if (bytes == null) {
                value = position + size
                count = 0
                position++
            } else {
                count = 0
            }
            while (true) {
                val next = count + 1
                result[count] = value.toByte()
                if (next == size) {
                    // Masking with 0xff maps negative bytes to 128–255, so byte -1 becomes char
                    // 255.
                    `out`[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // The sum stays an Int; it is truncated to a byte only when stored.
                value += bytes!![position]
                count = next
                position++
            }
        }

    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValidationResponse) return false

        // Compares all five fields, matching the fields hashed below.
        return dateTime == other.dateTime &&
                endPointValidate == other.endPointValidate &&
                success == other.success &&
                body == other.body &&
                extraBody == other.extraBody
    }

    override fun hashCode(): Int {
        // Each field is combined with a multiplier of 31; null fields contribute 0.
        var result = dateTime?.hashCode() ?: 0
        result = 31 * result + (endPointValidate?.hashCode() ?: 0)
        result = 31 * result + (success?.hashCode() ?: 0)
        result = 31 * result + (body?.hashCode() ?: 0)
        result = 31 * result + (extraBody?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val part1 = arrayOfNulls<Any>(1)
        // Each label comes from the companion toString with an op built from a platform value plus
        // a constant, then is interned.
        toString("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 24683, part1)
        val ctxColored = (part1[0] as String).intern()
        val ctxVar = this.dateTime
        val part2 = arrayOfNulls<Any>(1)
        toString("", (ViewConfiguration.getScrollBarSize() shr 8) + 4679, part2)
        val ctxFnKey = (part2[0] as String).intern()
        val ctxVar2 = this.endPointValidate
        val part3 = arrayOfNulls<Any>(1)
        toString("", 54469 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), part3)
        val ctxFormat = (part3[0] as String).intern()
        // A null success becomes the text null, as do null String fields in the concatenation
        // below.
        val boolToObj = this.success.toString()
        val part4 = arrayOfNulls<Any>(1)
        toString("", 36209 - View.MeasureSpec.makeMeasureSpec(0, 0), part4)
        val boolLabelFormatted = (part4[0] as String).intern()
        val ctxMain = this.body
        val part5 = arrayOfNulls<Any>(1)
        toString("", View.resolveSize(0, 0) + 32869, part5)
        val boolReceiptFormatted = this.extraBody
        // Fields appear in declaration order, each preceded by its label.
        return ctxColored + ctxVar + ctxFnKey + ctxVar2 + ctxFormat + boolToObj + boolLabelFormatted + ctxMain + (part5[0] as String).intern() + boolReceiptFormatted + ""
    }

}
