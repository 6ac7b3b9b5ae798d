/*
 * Holds a license payload and its master signature as read from JSON by Gson, and exposes both
 * through read-only properties. Its toString places the two values between a prefix and a
 * separator that are built at run time by decodeChars, and ends with a closing parenthesis.
 * decodeChars walks a char table and passes each char through methods that are loaded by
 * reflection and cached in ReflectionCache.values under integer keys. decodeBytes produces the
 * names used for those method lookups. The companion's init block sets encodedBytes and decodeSeed
 * before any decoding runs.
 */
package io.unico.liveness.sdk.security.model

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.IndexHolder
import io.unico.sdk.capture.ReflectionCache
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * License payload and its master license signature, as deserialized by Gson.
 */
data class LicensePayload(
    /**
     * The Base64 encoded license payload.
     */
    @SerializedName(value = "licensePayloadB64") private val licensePayloadB64: String,

    /**
     * The master license signature of the license payload.
     */
    @SerializedName(value = "masterLicenseSignature") private val masterLicenseSignatureValue: String
) {
    /**
     * Exposes the Base64 payload under a public name, while the backing field keeps its
     * JSON-mapped private name.
     */
    val licensePayload: String
        get() = licensePayloadB64

    /**
     * Read-only view of the signature, kept separate from the serialized field in the same way as
     * licensePayload.
     */
    val masterLicenseSignature: String
        get() = masterLicenseSignatureValue

    override fun toString(): String {
        // The signs of these run-time values pick the offset and length passed to decodeChars. For
        // example, elapsedRealtimeNanos is positive, which gives an offset of 1 - 1 = 0.
        // complexToFraction(0, 0, 0) is 0.0, which gives a length of 0 + 41 = 41.
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val prefix = decodeChars(
            Color.green(0).toChar(),
            (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1,
            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 41
        ).intern()
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        // With a positive CPU time, the key char is 28460. resolveSizeAndState(0, 0, 0) returns 0,
        // so the offset is 41. Any edge slop below 65536 shifts to 0, so the length is 25.
        val separator = decodeChars(
            ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 28459).toChar(),
            41 - View.resolveSizeAndState(0, 0, 0),
            (ViewConfiguration.getEdgeSlop() shr 16) + 25
        ).intern()
        // The output is the prefix, then the payload, then the separator, then the signature, then
        // ")".
        return prefix + licensePayloadB64 + separator + masterLicenseSignatureValue + ")"
    }

    private companion object {
        /**
         * Stays null until initEncoded runs; decodeBytes checks for null before it reads this
         * array.
         */
        private var encodedBytes: ByteArray? = null
        private var decodeSeed = 0
        private val encodedChars = charArrayOf()
        private const val sessionKey = -5828674121414047675L

        init {
            initEncoded()
        }

        @JvmStatic
        private fun initEncoded() {
            encodedBytes = byteArrayOf()
            decodeSeed = 194
        }

        /**
         * Builds a string of [i1] chars taken from [encodedChars] at offset [i],
         * each one transformed through reflectively loaded helpers keyed by [c].
         */
        private fun decodeChars(c: Char, i: Int, i1: Int): String {
            // holder.index drives both loops, but no loop body increments it directly. The
            // reflective call made with the holder must advance it, or the loop never ends.
            val holder = IndexHolder()
            val ls = LongArray(i1)
            holder.index = 0
            while (holder.index < i1) {
                val index = holder.index
                val encoded = encodedChars[i + index]
                val values = ReflectionCache.values
                val longValue = try {
                    // Each method is resolved once and then stored under its integer key, so later
                    // chars and later calls skip the class load and the name lookup.
                    var method = values[-885876667]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            376 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            35 - TextUtils.indexOf("", '0', 0),
                            (31242 - TextUtils.indexOf("", "", 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // decodeBytes writes the method name into name[0], which is then cast to
                        // String for getMethod.
                        decodeBytes(0, 0, 1, name)
                        method = cls.getMethod(name[0] as String, Int::class.java)
                        values.put(-885876667, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps failures thrown by the target, so the underlying cause is
                    // rethrown when one exists.
                    throw e.cause ?: e
                }
                val l = holder.index.toLong()
                val longValue1 = try {
                    var method = values[1900452394]
                    if (method == null) {
                        val first = 64 - (android.os.Process.myPid() shr 22)
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val packedPositionForGroup1 = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ReflectionCache.loadClass(
                            first,
                            39 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                            (if (packedPositionForGroup1 < 0L) -1 else if (packedPositionForGroup1 == 0L) 0 else 1).toChar()
                        ) as Class<*>
                        // The resolved method takes four arguments: the first pass's result for
                        // this char, the position as a Long, sessionKey and the key char's code.
                        method = cls.getMethod("", Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                        values.put(1900452394, method)
                    }
                    (method as Method).invoke(null, longValue, l, sessionKey, c.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The transformed value is kept per position and is narrowed to a char only in the
                // second loop.
                ls[index] = longValue1
                // This call receives the holder and is the step that moves holder.index forward
                // for the next char.
                try {
                    var method = values[-895814892]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            640 - (ViewConfiguration.getEdgeSlop() shr 16),
                            TextUtils.indexOf("", "") + 45,
                            (12840 - ImageFormat.getBitsPerPixel(0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-895814892, method)
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass keeps only the low 16 bits of each stored long, through the
            // conversion from Long to Int to Char.
            val cs = CharArray(i1)
            holder.index = 0
            while (holder.index < i1) {
                val index = holder.index
                cs[index] = ls[index].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    // This key is the same one used in the first loop, so the method cached there
                    // is reused here.
                    var method = values[-895814892]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            android.os.Process.getGidForName("") + 641,
                            Drawable.resolveOpacity(0, 0) + 45,
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 12841).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-895814892, method)
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(cs)
        }

        private fun decodeBytes(b: Byte, i: Int, b1: Byte, out: Array<Any?>) {
            var value = 104 - b1 * 6
            var position = b * 3 + 4
            val source = encodedBytes
            // The callers pass i = 0, which gives a length of 1. The loop then stores only the
            // starting value and returns before it reads source.
            val length = i * 3 + 1
            val result = ByteArray(length)
            var count = 0
            // When no byte table has been set, the start value becomes length + position and the
            // read position moves up by one.
            if (source == null) {
                value = length + position
                position++
            }
            while (true) {
                result[count] = value.toByte()
                if (++count == length) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each later byte is a running sum: the previous value plus the next byte of
                // source.
                value += source!![position]
                position++
            }
        }
    }
}
