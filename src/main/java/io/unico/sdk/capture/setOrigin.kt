/*
 * Holds a Context and five capture-setting objects in read-only fields and gives them
 * field-by-field equality, a matching hash and accessors. toString joins labels from two private
 * string decoders with each field's own string form. Both decoders walk their input one char at a
 * time and call static helper methods found by reflection. Each helper is looked up on first use
 * and kept in the shared ReflectionCache.values under a fixed int key, so later calls skip the
 * lookup. The names for those lookups come from decodeMethodName.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Every constructor argument is non-null and kept for the object's life; equals, hashCode and
 * toString all read the same six fields in the same order.
 */
class setOrigin(
    private val context: Context,
    private val autoCapture: setAutoCapture,
    private val mobileSdkAppId: getMobileSdkAppId,
    private val theme: setTheme,
    private val selfieCamera: prepareSelfieCamera,
    private val smartFrame: setSmartFrame
) {

    /**
     * The same reference returns true at once; otherwise the objects are equal only when every
     * field matches by its own equals, checked in declaration order.
     */
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is setOrigin) return false
        if (context != other.context) return false
        if (autoCapture != other.autoCapture) return false
        if (mobileSdkAppId != other.mobileSdkAppId) return false
        if (theme != other.theme) return false
        if (selfieCamera != other.selfieCamera) return false
        if (smartFrame != other.smartFrame) return false
        return true
    }

    /**
     * Folds the six field hashes with multiplier 31 in the order equals compares them, so equal
     * objects hash alike; Int overflow simply wraps. For example, field hashes 1 and 2 for the
     * first two fields give 31*1+2 = 33 before the third is folded in.
     */
    public override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + autoCapture.hashCode()
        result = 31 * result + mobileSdkAppId.hashCode()
        result = 31 * result + theme.hashCode()
        result = 31 * result + selfieCamera.hashCode()
        result = 31 * result + smartFrame.hashCode()
        return result
    }

    public override fun toString(): String {
        // The sign of this float is mapped to -1, 0 or 1, and that shifts the key passed to
        // decodeWithCipher.
        val complexToFloat = TypedValue.complexToFloat(0)
        val contextLabel = decodeWithCipher(
            "",
            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 26627
        ).intern()
        // Each label is interned, so repeated toString calls share one String instance per
        // distinct decoded text.
        val autoCaptureLabel = decodeWithMask("", ViewConfiguration.getScrollBarSize() shr 8).intern()
        val mobileSdkAppIdLabel = decodeWithMask("", Process.myTid() shr 22).intern()
        val themeLabel = decodeWithCipher("", 1662 - TextUtils.lastIndexOf("", '0', 0)).intern()
        val selfieCameraLabel = decodeWithCipher("", 5717 - (ViewConfiguration.getWindowTouchSlop() shr 8)).intern()
        val complexToFloat1 = TypedValue.complexToFloat(0)
        val smartFrameLabel = decodeWithCipher(
            "",
            39293 - (if (complexToFloat1 > 0.0f) 1 else if (complexToFloat1 == 0.0f) 0 else -1)
        ).intern()
        // Each decoded label is placed before the field that follows it, and each field
        // contributes its own toString.
        return contextLabel + context + autoCaptureLabel + autoCapture + mobileSdkAppIdLabel + mobileSdkAppId +
            themeLabel + theme + selfieCameraLabel + selfieCamera + smartFrameLabel + smartFrame + ""
    }

    /**
     * Accessors return the stored references unchanged; no copy is made.
     */
    fun selfieCamera(): prepareSelfieCamera = selfieCamera

    fun autoCapture(): setAutoCapture = autoCapture

    fun smartFrame(): setSmartFrame = smartFrame

    fun theme(): setTheme = theme

    fun context(): Context = context

    fun mobileSdkAppId(): getMobileSdkAppId = mobileSdkAppId

    companion object {
        /**
         * cipherKey is only used XORed with another constant. maskKey is XORed into the
         * AcessoBioListener setup and also passed unchanged to the unmask helper.
         */
        private const val cipherKey: Long = 3485486142587183394L
        private const val maskKey: Long = -4880210887503633694L
        /**
         * decodeMethodName reads this table, subtracting each byte after the start position from a
         * running value.
         */
        private val methodNameBytes: ByteArray = byteArrayOf()

        // Reads the theme of the setOrigin passed as the first argument.
        @JvmStatic
        fun readTheme(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            // Only args[0] is read, and the cast throws ClassCastException if it holds another
            // type; the Int parameters do not affect the result.
            val origin = args[0] as setOrigin
            return origin.theme
        }

        // Decodes a string by transforming each char through reflectively loaded helpers.
        private fun decodeWithCipher(encoded: String, key: Int): String {
            val chars = encoded.toCharArray()
            // One Geolocation object carries key and index between this method and the helpers,
            // which receive it as both state arguments.
            val state = Geolocation()
            state.key = key
            val length = chars.size
            val mixed = LongArray(length)
            state.index = 0
            // The body never increments state.index, so the loop relies on the step helper to
            // advance it.
            while (state.index < chars.size) {
                val index = state.index
                val ch = chars[index]
                val cache = ReflectionCache.values
                val transformed = try {
                    // The Method is looked up once and stored in the shared cache under a fixed
                    // key; later iterations and later calls reuse it.
                    var transform = cache[-811286927]
                    if (transform == null) {
                        transform = (ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L) + 3115,
                            60 - TextUtils.indexOf("", '0', 0),
                            (Color.alpha(0) + 33776).toChar()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[-811286927] = transform
                    }
                    (transform as Method).invoke(null, ch.code, state, state) as Long
                } catch (e: Throwable) {
                    // Reflection wraps helper failures in InvocationTargetException. Rethrowing
                    // the cause surfaces the helper's own exception, or the original exception
                    // when there is no cause.
                    throw e.cause ?: e
                }
                // The helper's result is XORed with a combined constant before it is stored. Only
                // the low 16 bits survive the later toInt().toChar().
                mixed[index] = transformed xor (cipherKey xor 0x77e3debc8dcd6632L)
                try {
                    var step = cache[2103397338]
                    if (step == null) {
                        // The sign of the thread time picks -1, 0 or 1, and that value is added to
                        // the class index.
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val stepClass = ReflectionCache.loadClass(
                            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 2245,
                            48 - ImageFormat.getBitsPerPixel(0),
                            Gravity.getAbsoluteGravity(0, 0).toChar()
                        ) as Class<*>
                        // This is the same decodeMethodName(0, 0, 0) call used in the second pass,
                        // so both passes resolve and share one cache entry.
                        step = stepClass.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[2103397338] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass only narrows each stored Long to a char. It resets state.index to 0
            // and again relies on the step helper to move it forward.
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                decoded[index] = mixed[index].toInt().toChar()
                try {
                    val cache = ReflectionCache.values
                    // If the first pass already filled this key, the lookup below is skipped.
                    var step = cache[2103397338]
                    if (step == null) {
                        val stepClass = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0') + 2247,
                            49 - View.MeasureSpec.getSize(0),
                            (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                        ) as Class<*>
                        step = stepClass.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[2103397338] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(decoded)
        }

        // Decodes a string by unmasking each char after the 4-char header through reflectively loaded helpers.
        private fun decodeWithMask(encoded: String, seed: Int): String {
            val chars = encoded.toCharArray()
            val state = UnicoSecuritySDKgetDeviceInfo2()
            // AcessoBioListener builds the working char array. Its first four entries act as a
            // repeating header that masks the rest.
            val decoded = UnicoSecuritySDKgetDeviceInfo2.AcessoBioListener(maskKey xor 0x20cfb2083ae7f17cL, chars, seed)
            // Decoding starts at index 4 because chars 0 to 3 are the header; state.offset holds
            // the position within the payload.
            state.index = 4
            while (state.index < decoded.size) {
                val index = state.index
                state.offset = index - 4
                // Each payload char is XORed with header char index % 4. For example, index 9 uses
                // header char 1 and payload offset 5.
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val offset = (index - 4).toLong()
                val cache = ReflectionCache.values
                val unmasked = try {
                    var unmask = cache[-1163533244]
                    if (unmask == null) {
                        val unmaskClass = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 1977,
                            35 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (Drawable.resolveOpacity(0, 0) + 58425).toChar()
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        // decodeMethodName(15, 0, 0) starts its running value at 121 - 15 = 106,
                        // so the name differs from the one the cipher steps use.
                        unmask = unmaskClass.getMethod(decodeMethodName(15, 0, 0), longType, longType, longType)
                        cache[-1163533244] = unmask
                    }
                    (unmask as Method).invoke(null, mixed, offset, maskKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The result overwrites the array in place, while the header chars stay intact for
                // later iterations.
                decoded[index] = unmasked
                try {
                    var step = cache[-831259137]
                    if (step == null) {
                        // classIndex, classLength and a char value select the helper class; the
                        // sign of elapsedRealtime shifts that char by one.
                        val classIndex = (ViewConfiguration.getWindowTouchSlop() shr 8) + 1259
                        val classLength = 44 - TextUtils.indexOf("", "", 0)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val stepClass = ReflectionCache.loadClass(
                            classIndex,
                            classLength,
                            (29064 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        // Here the start value is 121 - 19 = 102.
                        step = stepClass.getMethod(decodeMethodName(19, 0, 0), Any::class.java, Any::class.java)
                        cache[-831259137] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The four header chars are dropped from the result.
            return String(decoded, 4, decoded.size - 4)
        }

        // Builds a reflective method name from the byte table.
        private fun decodeMethodName(first: Int, second: Short, third: Byte): String {
            // In every call here, second and third are 0. That makes size 1 and position 3, so the
            // loop writes only the start value, for example 121 when first is 0, and returns
            // before reading the table.
            val size = 1 - third * 4
            var current = 121 - first
            val bytes = methodNameBytes
            // For longer outputs, each later byte is the previous value minus the next table byte,
            // read from position + 1 onward.
            var position = 3 - second * 4
            val out = ByteArray(size)
            val last = size - 1
            var i = 0
            while (true) {
                out[i] = current.toByte()
                if (i == last) {
                    // Each char is the unsigned value of its byte.
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                position++
                val b = bytes[position]
                i++
                current += -b
            }
        }
    }
}
