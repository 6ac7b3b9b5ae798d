/*
 * Holds client settings read from JSON under the keys given in @SerializedName, and builds a text
 * form in toString where each field label comes from decodeString at runtime rather than a
 * literal. decodeString turns every entry of decodeTable into a fresh table through a method found
 * by reflection. It then gets a key by calling another reflected method on seed, and maps each
 * input element through the table minus that key. Reflected Method objects are looked up once and
 * kept in ReflectionCache.values under fixed integer keys, with member names built by decodeName
 * from encodedBytes. The companion's init runs initEncoded before any of this, and getToken reads
 * the token of a ClientInfo held in an argument array.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The generated equals, hashCode and copy cover all seven properties; only toString is overridden
 * below.
 */
data class ClientInfo(
        @SerializedName("Dk") val dk: String,
        @SerializedName("Ec") val ec: String,
        @SerializedName("SdkPk") val sdkPk: @kotlin.jvm.JvmSuppressWildcards AcessoBioConfigJsonClientInfo?,
        @SerializedName("Token") val token: String,
        @SerializedName("EnableLogo") val enableLogo: @kotlin.jvm.JvmSuppressWildcards Boolean?,
        @SerializedName("MetaTags") val metaTags: @kotlin.jvm.JvmSuppressWildcards List<String>?,
        @SerializedName("CameraType") val cameraType: Int
) {
    /**
     * Decodes one label per property, in declaration order, and places each label directly before
     * that property's value.
     */
    override fun toString(): String {
        // complexToFloat(0) is 0.0, so the sign term below is 0 and the offset passed is 127; the
        // other label calls build their offsets from similar platform calls.
        val complexToFloat = TypedValue.complexToFloat(0)
        val dkPart = arrayOfNulls<Any>(1)
        decodeString((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 127, null, null, "", dkPart)
        // The cast assumes decodeString has stored a String in slot 0; interning makes equal
        // labels share one instance.
        val dkLabel = (dkPart[0] as String).intern()
        val ecPart = arrayOfNulls<Any>(1)
        decodeString(126 - TextUtils.indexOf("", '0', 0, 0), null, null, "", ecPart)
        val ecLabel = (ecPart[0] as String).intern()
        val sdkPkPart = arrayOfNulls<Any>(1)
        decodeString((ViewConfiguration.getWindowTouchSlop() shr 8) + 127, null, null, "", sdkPkPart)
        val sdkPkLabel = (sdkPkPart[0] as String).intern()
        val tokenPart = arrayOfNulls<Any>(1)
        decodeString(TextUtils.lastIndexOf("", '0') + 128, null, null, "", tokenPart)
        val tokenLabel = (tokenPart[0] as String).intern()
        val enableLogoPart = arrayOfNulls<Any>(1)
        decodeString(View.MeasureSpec.getSize(0) + 127, null, null, "", enableLogoPart)
        val enableLogoLabel = (enableLogoPart[0] as String).intern()
        val metaTagsPart = arrayOfNulls<Any>(1)
        decodeString(View.MeasureSpec.makeMeasureSpec(0, 0) + 127, null, null, "", metaTagsPart)
        val metaTagsLabel = (metaTagsPart[0] as String).intern()
        val cameraTypePart = arrayOfNulls<Any>(1)
        decodeString(TextUtils.indexOf("", "") + 127, null, null, "", cameraTypePart)
        val cameraTypeLabel = (cameraTypePart[0] as String).intern()
        // Kotlin's toString on a nullable value yields "null" for sdkPk, enableLogo or metaTags
        // when they are absent.
        return dkLabel + dk + ecLabel + ec + sdkPkLabel + sdkPk.toString() + tokenLabel + token +
                enableLogoLabel + enableLogo.toString() + metaTagsLabel + metaTags.toString() +
                cameraTypeLabel + cameraType + ""
    }

    companion object {
        private var encodedOffset: Int = 0
        private var encodedBytes: ByteArray? = null
        /**
         * When non-null, decodeTable is read on every decodeString call but never written there; a
         * decoded copy is built each time.
         */
        private var decodeTable: CharArray? = charArrayOf()
        /**
         * Passed to the reflected key method; the returned Int is subtracted from every looked-up
         * table entry.
         */
        private var seed: Int = 91495480
        /**
         * useByteInput takes precedence: useCharInput is only consulted when useByteInput is
         * false.
         */
        private var useCharInput: Boolean = true
        private var useByteInput: Boolean = true

        /**
         * Runs when the companion is first loaded, so encodedBytes is assigned before decodeName
         * can read it.
         */
        init {
            initEncoded()
        }

        // Decodes an encoded string from one of the three inputs and stores it in out[0].
        private fun decodeString(offset: Int, charInput: String?, intInput: IntArray?, byteInput: String?, out: Array<Any?>) {
            // bytes stays null unless byteInput is given; the byte branch below dereferences it
            // with !!.
            val bytes: ByteArray? = if (byteInput != null) (byteInput as java.lang.String).getBytes("") else null
            val chars: CharArray? = charInput?.toCharArray()
            // Serves as the loop cursor (index and count) and is passed to the reflected step
            // method in the char and byte loops.
            val cursor = CipherState()
            var table: CharArray? = decodeTable
            if (table != null) {
                val length = table.size
                val decodedTable = CharArray(length)
                for (i in 0 until length) {
                    val c = table[i]
                    decodedTable[i] = try {
                        // The cached Method is resolved only on first use: the class comes from
                        // loadClass and the name from decodeName with i = 1.
                        var method = ReflectionCache.values[-1704588320]
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val type = ReflectionCache.loadClass(
                                    (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 1346,
                                    35 - TextUtils.lastIndexOf("", '0'),
                                    (32642 - KeyEvent.normalizeMetaState(0)).toChar()) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.values[-1704588320] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Unwraps the exception that Method.invoke wraps around a failure in the
                        // target, so callers see the underlying error; with no cause it rethrows
                        // the original.
                        throw e.cause ?: e
                    }
                }
                table = decodedTable
            }
            // Computed once per call and reused for every output character.
            val key = try {
                var method = ReflectionCache.values[-1023055513]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                            2295 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 42,
                            (40273 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.values[-1023055513] = method
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // With both flags at their initial true values the byte branch at the end is taken;
            // char input applies only when useByteInput is false and useCharInput is true.
            if (!useByteInput) {
                if (useCharInput) {
                    // Requires charInput to be non-null whenever this branch runs.
                    cursor.count = chars!!.size
                    val result = CharArray(cursor.count)
                    cursor.index = 0
                    // This loop never increments cursor.index itself, so it only ends if the
                    // invoked step method moves index toward count.
                    while (true) {
                        val index = cursor.index
                        var last = cursor.count
                        if (index >= last) {
                            out[0] = String(result)
                            return
                        }
                        // Reading at count - 1 - index reverses the input: for count 3, output 0
                        // takes input 2 and output 2 takes input 0. Offset is subtracted from the
                        // char code to pick the table entry.
                        last--
                        result[index] = (table!![chars[last - index].code - offset].code - key).toChar()
                        try {
                            var method = ReflectionCache.values[1172771494]
                            if (method == null) {
                                val classKey = 3176 - KeyEvent.normalizeMetaState(0)
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                method = (ReflectionCache.loadClass(classKey,
                                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 51,
                                        View.getDefaultSize(0, 0).toChar()) as Class<*>)
                                        .getMethod("", Any::class.java, Any::class.java)
                                ReflectionCache.values[1172771494] = method
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Integer branch: requires intInput to be non-null, and unlike the other loops it
                // advances the index locally.
                cursor.count = intInput!!.size
                val result = CharArray(cursor.count)
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    var last = cursor.count
                    if (index >= last) {
                        break
                    }
                    // Same reversed read as the char branch, with offset subtracted from each int
                    // to index the table.
                    last--
                    result[index] = (table!![intInput[last - index] - offset].code - key).toChar()
                    index++
                }
                out[0] = String(result)
                return
            }
            // Reached whenever useByteInput is true.
            cursor.count = bytes!!.size
            val result = CharArray(cursor.count)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var last = cursor.count
                if (index >= last) {
                    out[0] = String(result)
                    return
                }
                // Bytes are signed, so offset is added: byte -100 with offset 127 selects table
                // entry 27.
                last--
                result[index] = (table!![bytes[last - index] + offset].code - key).toChar()
                try {
                    var method = ReflectionCache.values[1172771494]
                    if (method == null) {
                        // Shares cache key 1172771494 with the char branch; whichever branch runs
                        // first stores the Method the other reuses.
                        method = (ReflectionCache.loadClass(
                                3175 - KeyEvent.getModifierMetaStateMask().toByte(),
                                52 - TextUtils.indexOf("", "", 0),
                                Color.alpha(0).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[1172771494] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Reads only args[0]; a non-ClientInfo there throws ClassCastException.
         */
        @JvmStatic
        fun getToken(args: Array<Any?>, key: Int, negatedKey: Int, identity: Int): Any? {
            return (args[0] as ClientInfo).token
        }

        // Builds a reflective member name from the encoded byte table and stores it in objArr[0].
        private fun decodeName(s: Short, b: Byte, i: Int, objArr: Array<Any?>) {
            // Starts from 115 minus 4 per unit of i, giving 115 for i = 0 and 111 for i = 1.
            var value = 115 - i * 4
            val source: ByteArray? = encodedBytes
            var sourceIndex = 4 - b * 4
            // With s = 0 the result is one byte long, so the loop writes the start value and
            // returns without reading source.
            val size = 1 - s * 4
            val result = ByteArray(size)
            val last = size - 1
            var position = 0
            // With no source table, the start value is shifted by last and the read position moves
            // on by one.
            if (source == null) {
                sourceIndex++
                value = last + value
            }
            while (true) {
                result[position] = value.toByte()
                if (position == last) {
                    // The hibyte constructor sets each char's high byte to 0 and its low byte to
                    // the stored byte, giving codes 0 through 255.
                    objArr[0] = java.lang.String(result, 0)
                    return
                }
                // Each further byte is the running sum of the previous value and the next source
                // entry.
                val next = source!![sourceIndex]
                position++
                sourceIndex++
                value = next + value
            }
        }

        /**
         * Called from the companion init; assigns encodedBytes and encodedOffset before any
         * decoding runs.
         */
        private fun initEncoded() {
            encodedBytes = byteArrayOf()
            encodedOffset = 215
        }
    }
}
