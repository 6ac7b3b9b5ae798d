/*
 * Holds a JSON response as a tree of Gson-mapped classes. The top level carries a Body, which
 * holds Features and CollectData, and Features holds VersionData with a list of Action objects.
 * Every class gets its field values through @SerializedName mapping and compares by value over all
 * of its fields. Each toString mixes field values with text that a private decode in its companion
 * builds at run time. Each decode finds helper methods by reflection through ReflectionCache,
 * stores each Method under a fixed int key, and keeps its loop position in a new CipherState; some
 * keys are shared between companions, so the first class to resolve a key supplies that Method to
 * the others.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class ValidateEndpointResponse {

    /**
     * Kept as the raw JSON string; nothing here parses it into a time value.
     */
    @SerializedName("dateTime")
    private var dateTime: String? = null

    @SerializedName("endPointValidate")
    private var endPointValidate: String? = null

    /**
     * Nullable Boolean, so a missing key (null) can be told apart from an explicit false.
     */
    @SerializedName("success")
    private var success: Boolean? = null

    /**
     * Nested object; it is null when the key is absent or the JSON value is null, and toString
     * then prints "null" for it.
     */
    @SerializedName("body")
    private var body: Body? = null

    @SerializedName("extraBody")
    private var extraBody: String? = null

    /**
     * Compares all five fields with ==, which handles null on either side and calls Body.equals
     * for the nested object, so two responses are equal only when their whole nested trees match.
     * The class is final by default in Kotlin, so the is-check matches exactly this type.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValidateEndpointResponse) return false

        if (dateTime != other.dateTime) return false
        if (endPointValidate != other.endPointValidate) return false
        if (success != other.success) return false
        if (body != other.body) return false
        if (extraBody != other.extraBody) return false

        return true
    }

    /**
     * Folds the same five fields as equals with a multiplier of 31, and each null adds 0, so equal
     * objects always hash the same. For example, if only extraBody is set, with hash h, the result
     * is h; if only dateTime is set, the result is h·31⁴, with Int overflow wrapping silently.
     */
    override fun hashCode(): Int {
        var result = dateTime?.hashCode() ?: 0
        result = 31 * result + (endPointValidate?.hashCode() ?: 0)
        result = 31 * result + (success?.hashCode() ?: 0)
        result = 31 * result + (body?.hashCode() ?: 0)
        result = 31 * result + (extraBody?.hashCode() ?: 0)
        return result
    }
    /**
     * Joins five pieces of decoded text, each followed by one field; string templating of a null
     * field gives "null", and the trailing + "" changes nothing. The text is rebuilt on every
     * call, and intern() returns the pooled copy, so equal text is shared as one String instance.
     */
    override fun toString(): String {
        // Only the sign of maxVolume is used, reduced to -1, 0 or 1, to adjust the offset passed
        // to the second decode call.
        val maxVolume = AudioTrack.getMaxVolume()
        // Arguments follow decode's order: rotation, length, reverse, source, offset. Each one is
        // worked out from platform queries at call time, not taken from a stored constant.
        return decode(
            (ViewConfiguration.getLongPressTimeout() shr 16) + 2,
            32 - Gravity.getAbsoluteGravity(0, 0),
            false,
            "",
            225 - (ViewConfiguration.getTouchSlop() shr 8)
        ).intern() + dateTime +
                decode(
                    -16777203 - Color.rgb(0, 0, 0),
                    19 - View.resolveSizeAndState(0, 0, 0),
                    true,
                    "",
                    218 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)
                ).intern() + endPointValidate +
                decode(
                    (ViewConfiguration.getEdgeSlop() shr 16) + 3,
                    9 - android.os.Process.getGidForName(""),
                    false,
                    "",
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 213
                ).intern() + success +
                decode(
                    (ViewConfiguration.getTapTimeout() shr 16) + 7,
                    ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 6,
                    false,
                    "",
                    206 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)
                ).intern() + body +
                decode(
                    2 - KeyEvent.keyCodeFromString(""),
                    12 - (android.os.Process.myTid() shr 22),
                    true,
                    "",
                    TextUtils.getOffsetAfter("", 0) + 214
                ).intern() + extraBody + ""
    }

    /**
     * The decode and methodName helpers here serve only this class's toString; each nested class
     * has its own companion with its own keys.
     */
    companion object {
        /**
         * Passed as the second int argument to the reflected shift method for every char;
         * VersionData and Action use the same algorithm with different SHIFT_KEY values.
         */
        private const val SHIFT_KEY = -678669912
        /**
         * Supplies the step bytes that methodName adds between output bytes; the null check in
         * methodName changes the starting value.
         */
        private val nameBytes: ByteArray? = byteArrayOf()

        // Decodes an obfuscated string literal: shifts each char, then optionally rotates and reverses the result.
        private fun decode(rotation: Int, length: Int, reverse: Boolean, source: String, offset: Int): String {
            // The whole body sits in one try, so a failure from any reflected call reaches the
            // catch below.
            try {
                val chars = source.toCharArray()
                // A new CipherState per call, so parallel or repeated calls share no loop
                // position; the reflected advance method gets this object twice as its arguments.
                val state = CipherState()
                // Sized by length, not by the source size, so the loop reads chars[0] up to
                // chars[length-1] and source must have at least length chars.
                var result = CharArray(length)
                state.index = 0
                // Nothing else in the loop body changes state.index, so both progress and ending
                // depend on the reflected advance call.
                while (state.index < length) {
                    val i = state.index
                    state.current = chars[i]
                    // Adds offset to the char code, and toChar keeps the low 16 bits; for example,
                    // offset 10 and code 65 give 75. The shift call below then replaces this
                    // value.
                    result[i] = (offset + state.current.code).toChar()
                    val c = result[i]
                    // The cache is checked by a fixed key; on a miss the Method is resolved and
                    // stored under the same key, so later iterations and later calls skip the
                    // lookup while that entry stays set.
                    var shift = ReflectionCache.values[-1726857978]
                    if (shift == null) {
                        // The timeout only feeds compareTo, which gives -1, 0 or 1 for the
                        // loadClass argument.
                        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0) + 1503,
                            actionKeyTimeout.compareTo(0L) + 60,
                            (TextUtils.getOffsetBefore("", 0) + 12645).toChar()
                        ) as Class<*>
                        // getMethod needs exact parameter types; javaPrimitiveType gives the
                        // primitive int class, which a boxed Integer parameter would not match.
                        shift = type.getMethod(
                            methodName(0, 0, 1),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.values[-1726857978] = shift
                    }
                    // A null receiver means a static method is called. The Int arguments are boxed
                    // for invoke, and the result is cast to Char, so the reflected method must
                    // return char or a ClassCastException follows.
                    result[i] = (shift as Method).invoke(null, c.code, SHIFT_KEY) as Char
                    // A separate cache key from the shift method; this Method takes two Object
                    // parameters, so it can receive the CipherState.
                    var advance = ReflectionCache.values[2137376619]
                    if (advance == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ReflectionCache.loadClass(
                            Color.alpha(0) + 2894,
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 39,
                            (6953 - zoomControlsTimeout.compareTo(0L)).toChar()
                        ) as Class<*>
                        // Object parameter types let the one cached Method accept a CipherState,
                        // and the same key is reused in the reverse loop below.
                        advance = type.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                        ReflectionCache.values[2137376619] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
                // Rotates the text left by rotation places. For example, length 5, rotation 2:
                // "abcde" becomes "cdeab". rotation must not exceed length, or the negative copy
                // length makes arraycopy throw; zero or a negative value skips the step.
                if (rotation > 0) {
                    state.rotation = rotation
                    val copy = CharArray(length)
                    // The snapshot is needed because the two copies below write into result while
                    // reading the old order; reading from result itself would see chars that were
                    // already moved.
                    System.arraycopy(result, 0, copy, 0, length)
                    System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                    System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
                }
                // Runs after rotation, so the order matters. For example, "abcde" rotated by 2
                // gives "cdeab", which reversed gives "baedc".
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (state.index < length) {
                        val i = state.index
                        // Mirrors the index: with length 5, reversed[0] takes result[4] and
                        // reversed[4] takes result[0].
                        reversed[i] = result[length - i - 1]
                        var advance = ReflectionCache.values[2137376619]
                        if (advance == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ReflectionCache.loadClass(
                                2893 - TextUtils.lastIndexOf("", '0', 0, 0),
                                39 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                ((if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 6952).toChar()
                            ) as Class<*>
                            advance = type.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                            ReflectionCache.values[2137376619] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    }
                    // The reversed array replaces result, so the rotated copy is dropped.
                    result = reversed
                }
                return String(result)
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException; throwing its cause lets callers see the real
                // exception, and a throwable with no cause is rethrown as it is.
                throw e.cause ?: e
            }
        }

        // Builds the name of a method looked up by reflection; each byte becomes one char.
        private fun methodName(start: Int, size: Int, base: Int): String {
            // The first output byte is base*2+112, and the name has size*2+1 chars. Every call in
            // this class passes size 0, so count is 1 and the loop returns after its first byte,
            // never reading nameBytes.
            var value = base * 2 + 112
            val count = size * 2 + 1
            val bytes = nameBytes
            // index is incremented before each read, so the first byte read is at 4 - start*3;
            // with start 0 that is index 4, then 5, and so on.
            var index = 3 - start * 3
            val out = ByteArray(count)
            if (bytes == null) {
                value += count
            }
            var i = 0
            while (true) {
                // toByte keeps the low 8 bits, and the mask in the return maps each byte to a char
                // from 0 to 255, so negative bytes become chars from 128 upward.
                out[i] = value.toByte()
                if (++i == count) {
                    return String(CharArray(count) { (out[it].toInt() and 0xff).toChar() })
                }
                index++
                value += bytes!![index]
            }
        }
    }

    /**
     * Nested object under "body", mapped the same way as the top level; every field is nullable,
     * and a missing key leaves it null.
     */
    class Body {

        @SerializedName("token")
        private var token: String? = null

        @SerializedName("validateAt")
        private var validateAt: String? = null

        @SerializedName("features")
        private var features: Features? = null

        @SerializedName("collectData")
        private var collectData: CollectData? = null

        /**
         * Boxed Long, so a missing value stays null instead of 0; the unit is not fixed by this
         * code.
         */
        @SerializedName("expirationTime")
        private var expirationTime: Long? = null

        /**
         * Compares all five fields; features and collectData use their own value-based equals, so
         * nested contents decide equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Body) return false

            if (token != other.token) return false
            if (validateAt != other.validateAt) return false
            if (features != other.features) return false
            if (collectData != other.collectData) return false
            if (expirationTime != other.expirationTime) return false

            return true
        }

        /**
         * Same 31-multiplier scheme as the top level. Long.hashCode folds the high and low 32 bits
         * together, and null fields add 0.
         */
        override fun hashCode(): Int {
            var result = token?.hashCode() ?: 0
            result = 31 * result + (validateAt?.hashCode() ?: 0)
            result = 31 * result + (features?.hashCode() ?: 0)
            result = 31 * result + (collectData?.hashCode() ?: 0)
            result = 31 * result + (expirationTime?.hashCode() ?: 0)
            return result
        }

        /**
         * Returns the field as it is, without a default, so callers must handle null; the same
         * holds for the other getters in this class.
         */
        fun features(): Features? {
            return features
        }

        fun token(): String? {
            return token
        }

        fun expirationTime(): Long? {
            return expirationTime
        }

        fun collectData(): CollectData? {
            return collectData
        }

        fun validateAt(): String? {
            return validateAt
        }
        /**
         * Each decode call gets the source text and the number of chars to keep; five pieces of
         * text alternate with the five fields.
         */
        override fun toString(): String {
            // The length argument is worked out from platform queries at call time; null fields
            // print as "null".
            return decode("", (ViewConfiguration.getTouchSlop() shr 8) + 11).intern() + token +
                    decode("", -16777203 - Color.rgb(0, 0, 0)).intern() + validateAt +
                    decode("", Color.blue(0) + 11).intern() + features +
                    decode("", 15 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).intern() +
                    collectData +
                    decode("", KeyEvent.normalizeMetaState(0) + 17).intern() + expirationTime + ""
        }

        /**
         * Four key chars feed the 16-round block step in decode; CollectData uses the same
         * algorithm with different keys.
         */
        companion object {
            /**
             * KEY_0 and KEY_2 are folded into the round terms through a long XOR, while KEY_1 and
             * KEY_3 are passed straight to the reflected mix method.
             */
            private const val KEY_0 = '\ucb90'
            private const val KEY_1 = '\u127b'
            private const val KEY_2 = '\u367f'
            private const val KEY_3 = '\u67d1'
            private val nameBytes: ByteArray? = byteArrayOf()

            // Decodes an obfuscated string literal, two chars per block over 16 rounds.
            private fun decode(source: String, length: Int): String {
                // Any exception from the reflected calls is unwrapped by the catch at the end, as
                // in the top-level decode.
                try {
                    val chars = source.toCharArray()
                    val state = CipherState()
                    // Sized to the whole source; the return keeps only the first length chars.
                    val result = CharArray(chars.size)
                    state.index = 0
                    val pair = CharArray(2)
                    // Reads two chars per block, so the source length must be even or chars[index
                    // + 1] throws on the last odd char.
                    while (state.index < chars.size) {
                        pair[0] = chars[state.index]
                        pair[1] = chars[state.index + 1]
                        // sum is reset for each block, so blocks are handled independently. It
                        // starts at 58224 and drops by 40503 per round, ending at 58224 - 16·40503
                        // = -589824.
                        var sum = 58224
                        var round = 0
                        while (round < 16) {
                            // The second char is saved before pair[1] is overwritten, because the
                            // mix call needs its old value.
                            val low = pair[1]
                            // The XOR result goes through toInt, which keeps the low 32 bits, then
                            // toChar, which keeps the low 16, so the added key term is always from
                            // 0 to 65535.
                            val mixedLow = (pair[0].code + sum) xor ((pair[0].code shl 4) +
                                    (KEY_0.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                            // ushr shifts in zeros; a char code is never negative, so this equals
                            // a plain right shift here.
                            val shiftedLow = pair[0].code ushr 5
                            // Cached under a key that CollectData's decode also uses, so whichever
                            // class resolves it first supplies the Method to both.
                            var mix = ReflectionCache.values[-1908366260]
                            if (mix == null) {
                                val value = TypedValue.complexToFloat(0)
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val type = ReflectionCache.loadClass(
                                    3013 - (if (value > 0f) 1 else if (value == 0f) 0 else -1),
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 45,
                                    (1 - zoomControlsTimeout.compareTo(0L)).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                mix = type.getMethod(methodName(0, 0, 0), intType, intType, intType, intType)
                                ReflectionCache.values[-1908366260] = mix
                            }
                            pair[1] = (mix as Method).invoke(null, low.code, mixedLow, shiftedLow, KEY_1.code) as Char
                            val high = pair[0]
                            val mixedHigh = (pair[1].code + sum) xor ((pair[1].code shl 4) +
                                    (KEY_2.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                            val shiftedHigh = pair[1].code ushr 5
                            // Read again before the second half-step; after the first lookup in
                            // the round this normally hits the cache.
                            mix = ReflectionCache.values[-1908366260]
                            if (mix == null) {
                                val type = ReflectionCache.loadClass(
                                    3013 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    Color.red(0) + 45,
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                mix = type.getMethod(methodName(0, 0, 0), intType, intType, intType, intType)
                                ReflectionCache.values[-1908366260] = mix
                            }
                            // Completes one round; the result must be a char, or the cast throws.
                            pair[0] = (mix as Method).invoke(null, high.code, mixedHigh, shiftedHigh, KEY_3.code) as Char
                            // Steps sum down once per round, after both halves use the same value.
                            sum -= 40503
                            round++
                        }
                        // Stores the finished block at the same two positions it was read from.
                        val i = state.index
                        result[i] = pair[0]
                        result[i + 1] = pair[1]
                        // Cached under a key that CollectData's decode also uses; nothing else in
                        // this loop changes state.index, so this call decides how far the next
                        // block moves.
                        var advance = ReflectionCache.values[-1606477812]
                        if (advance == null) {
                            advance = (ReflectionCache.loadClass(
                                210 - KeyEvent.getModifierMetaStateMask().toByte(),
                                View.combineMeasuredStates(0, 0) + 45,
                                (56463 - View.getDefaultSize(0, 0)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.values[-1606477812] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    }
                    // length must not exceed the source size, or the String constructor throws
                    // IndexOutOfBoundsException; chars beyond length are dropped.
                    return String(result, 0, length)
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException from Method.invoke so the original
                    // failure reaches the caller.
                    throw e.cause ?: e
                }
            }

            // Builds the name of a method looked up by reflection; each byte becomes one char.
            private fun methodName(base: Int, start: Int, size: Int): String {
                // The first output byte is 103 - base*4, and the name has size*3+1 chars. Every
                // call here passes size 0, so only that first byte is produced and nameBytes is
                // never indexed.
                val bytes = nameBytes
                var value = 103 - base * 4
                val count = size * 3 + 1
                var index = start * 3 + 4
                val out = ByteArray(count)
                if (bytes == null) {
                    // When nameBytes is null, the first byte becomes index + count and reading
                    // starts one place further on.
                    value = index + count
                    index++
                }
                var i = 0
                while (true) {
                    out[i] = value.toByte()
                    if (++i == count) {
                        return String(CharArray(count) { (out[it].toInt() and 0xff).toChar() })
                    }
                    // Reads at index and then moves on, so the first step byte comes from
                    // start*3+4, or one later in the null case.
                    val b = bytes!![index]
                    index++
                    value = b + value
                }
            }
        }

        /**
         * Its three flags are non-null Booleans that default to false. When a key is missing, Gson
         * leaves the default in place, so a missing flag looks the same as an explicit false.
         */
        class CollectData {

            @SerializedName("deviceProfiling")
            private var deviceProfiling = false

            @SerializedName("sentry")
            private var sentry = false

            @SerializedName("sdkDataCollect")
            private var sdkDataCollect = false

            /**
             * Compares the three flags directly; order does not matter for the result.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is CollectData) return false

                if (deviceProfiling != other.deviceProfiling) return false
                if (sentry != other.sentry) return false
                if (sdkDataCollect != other.sdkDataCollect) return false

                return true
            }

            /**
             * Maps each flag to 1 or 0 and folds them with 31. For example, all true gives
             * (1·31+1)·31+1 = 993, and all false gives 0.
             */
            override fun hashCode(): Int {
                var result = if (deviceProfiling) 1 else 0
                result = 31 * result + (if (sentry) 1 else 0)
                result = 31 * result + (if (sdkDataCollect) 1 else 0)
                return result
            }

            /**
             * Plain read; these getters never return null, because the fields are non-null.
             */
            fun sentry(): Boolean {
                return sentry
            }

            fun sdkDataCollect(): Boolean {
                return sdkDataCollect
            }

            fun deviceProfiling(): Boolean {
                return deviceProfiling
            }
        /**
         * Three pieces of text from decode alternate with the three flags, which print as "true"
         * or "false".
         */
        override fun toString(): String {
                // Each length argument is worked out from platform queries at call time.
                return decode("", TextUtils.getCapsMode("", 0, 0) + 28).intern() + deviceProfiling +
                        decode("", 9 - (ViewConfiguration.getFadingEdgeLength() shr 16)).intern() + sentry +
                        decode("", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 17).intern() + sdkDataCollect + ""
            }

            /**
             * Same block algorithm and cache keys as Body's companion, but with its own four keys,
             * so the same source text gives a different result here.
             */
            companion object {
                /**
                 * KEY_0 and KEY_2 enter the round terms, and KEY_1 and KEY_3 go straight to the
                 * mix method, as in Body.
                 */
                private const val KEY_0 = '\ufaa8'
                private const val KEY_1 = '\ufa7f'
                private const val KEY_2 = '\uc96a'
                private const val KEY_3 = '\u604e'
                private val nameBytes: ByteArray? = byteArrayOf()

                // Decodes an obfuscated string literal, two chars per block over 16 rounds.
                private fun decode(source: String, length: Int): String {
                    try {
                        val chars = source.toCharArray()
                        val state = CipherState()
                        val result = CharArray(chars.size)
                        state.index = 0
                        val pair = CharArray(2)
                        // The source length must be even, because each block reads chars[index +
                        // 1].
                        while (state.index < chars.size) {
                            pair[0] = chars[state.index]
                            pair[1] = chars[state.index + 1]
                            // Reset for each block; after 16 steps of -40503 it ends at -589824,
                            // so every block starts from the same schedule.
                            var sum = 58224
                            var round = 0
                            while (round < 16) {
                                val low = pair[1]
                                val mixedLow = (pair[0].code + sum) xor ((pair[0].code shl 4) +
                                        (KEY_0.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                                val shiftedLow = pair[0].code ushr 5
                                // Shares its key with Body's mix lookup, so a Method stored by
                                // either class is reused here without a new lookup.
                                var mix = ReflectionCache.values[-1908366260]
                                if (mix == null) {
                                    val type = ReflectionCache.loadClass(
                                        3013 - (ViewConfiguration.getEdgeSlop() shr 16),
                                        TextUtils.lastIndexOf("", '0') + 46,
                                        Color.blue(0).toChar()
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    mix = type.getMethod(methodName(0, 0, 0), intType, intType, intType, intType)
                                    ReflectionCache.values[-1908366260] = mix
                                }
                                // The second char is replaced first; the first char is then
                                // updated from the new second char.
                                pair[1] = (mix as Method).invoke(null, low.code, mixedLow, shiftedLow, KEY_1.code) as Char
                                val high = pair[0]
                                val mixedHigh = (pair[1].code + sum) xor ((pair[1].code shl 4) +
                                        (KEY_2.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                                val shiftedHigh = pair[1].code ushr 5
                                mix = ReflectionCache.values[-1908366260]
                                if (mix == null) {
                                    val type = ReflectionCache.loadClass(
                                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3013,
                                        45 - KeyEvent.getDeadChar(0, 0),
                                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    mix = type.getMethod(methodName(0, 0, 0), intType, intType, intType, intType)
                                    ReflectionCache.values[-1908366260] = mix
                                }
                                pair[0] = (mix as Method).invoke(null, high.code, mixedHigh, shiftedHigh, KEY_3.code) as Char
                                // Decrements once per round, after both half-steps.
                                sum -= 40503
                                round++
                            }
                            val i = state.index
                            result[i] = pair[0]
                            result[i + 1] = pair[1]
                            // Shares its key with Body's advance lookup; only this call moves
                            // state.index forward.
                            var advance = ReflectionCache.values[-1606477812]
                            if (advance == null) {
                                advance = (ReflectionCache.loadClass(
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 211,
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 45,
                                    (KeyEvent.keyCodeFromString("") + 56463).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                ReflectionCache.values[-1606477812] = advance
                            }
                            (advance as Method).invoke(null, state, state)
                        }
                        // Keeps the first length chars; a length larger than the source throws.
                        return String(result, 0, length)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                // Builds the name of a method looked up by reflection; each byte becomes one char.
                private fun methodName(size: Int, base: Int, start: Int): String {
                    // The name has size*4+1 chars, and the first byte is 103 - base*3. Every call
                    // here passes size 0, so count is 1 and no step byte is read.
                    val count = size * 4 + 1
                    var value = 103 - base * 3
                    val bytes = nameBytes
                    // index is incremented before the end check and read after it, so the first
                    // step byte comes from 4 - start*3.
                    var index = 3 - start * 3
                    val out = ByteArray(count)
                    val last = count - 1
                    if (bytes == null) {
                        // When nameBytes is null, the first byte is shifted by the starting index.
                        value += index
                    }
                    var i = 0
                    while (true) {
                        out[i] = value.toByte()
                        index++
                        if (i == last) {
                            return String(CharArray(count) { (out[it].toInt() and 0xff).toChar() })
                        }
                        // Adds the next step byte to the running value, which becomes the
                        // following output byte.
                        val b = bytes!![index]
                        i++
                        value += b
                    }
                }
            }
        }

        /**
         * Three nullable flags and a nested VersionData; each one stays null when its key is
         * missing, unlike CollectData's non-null defaults.
         */
        class Features {

            @SerializedName("statusLogs")
            private var statusLogs: Boolean? = null

            @SerializedName("geolocationsLogs")
            private var geolocationsLogs: Boolean? = null

            @SerializedName("isMigrated")
            private var isMigrated: Boolean? = null

            @SerializedName("versionData")
            private var versionData: VersionData? = null

            /**
             * Compares the three flags and versionData; nested equality goes through
             * VersionData.equals and so down to each Action.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Features) return false

                if (statusLogs != other.statusLogs) return false
                if (geolocationsLogs != other.geolocationsLogs) return false
                if (isMigrated != other.isMigrated) return false
                if (versionData != other.versionData) return false

                return true
            }

            /**
             * Same 31-multiplier scheme; a null field adds 0, and Boolean hashes are fixed values
             * for true and false.
             */
            override fun hashCode(): Int {
                var result = statusLogs?.hashCode() ?: 0
                result = 31 * result + (geolocationsLogs?.hashCode() ?: 0)
                result = 31 * result + (isMigrated?.hashCode() ?: 0)
                result = 31 * result + (versionData?.hashCode() ?: 0)
                return result
            }

            /**
             * Returns the nested object or null; none of these getters supplies a default.
             */
            fun versionData(): VersionData? {
                return versionData
            }

            fun isMigrated(): Boolean? {
                return isMigrated
            }

            fun statusLogs(): Boolean? {
                return statusLogs
            }

            fun geolocationsLogs(): Boolean? {
                return geolocationsLogs
            }
        /**
         * This decode takes the length, then the source, then a byte offset. toByte keeps the low
         * 8 bits, so the offset is always from -128 to 127.
         */
        override fun toString(): String {
                // Only the sign of minVolume is used, to adjust the length of the last piece of
                // text.
                val minVolume = AudioTrack.getMinVolume()
                return decode(
                    19 - ExpandableListView.getPackedPositionChild(0L),
                    "",
                    ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 107).toByte()
                ).intern() + statusLogs +
                        decode(
                            19 - (android.os.Process.myPid() shr 22),
                            "",
                            (104 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte()
                        ).intern() + geolocationsLogs +
                        decode(
                            13 - Gravity.getAbsoluteGravity(0, 0),
                            "",
                            (121 - KeyEvent.keyCodeFromString("")).toByte()
                        ).intern() + isMigrated +
                        decode(
                            14 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1),
                            "",
                            (ImageFormat.getBitsPerPixel(0) + 121).toByte()
                        ).intern() + versionData + ""
            }

            /**
             * Uses a different method from the other companions: pairs of chars are swapped
             * through a grid of letters read row by row, width chars to a row.
             */
            companion object {
                /**
                 * Passed through the reflected unmask method to get the grid width used in every
                 * row and column index.
                 */
                private const val WIDTH_KEY = '\u8abc'
                /**
                 * The grid letters, stored in masked form; decode unmasks them into a new array on
                 * each call.
                 */
                private val table: CharArray? = charArrayOf()
                private val nameBytes: ByteArray? = byteArrayOf()

                // Decodes an obfuscated string literal by substituting char pairs through a letter table.
                private fun decode(length: Int, source: String, offset: Byte): String {
                    try {
                        val chars = source.toCharArray()
                        val state = CipherState()
                        // The static table is never changed; when it is non-null, a new array of
                        // unmasked chars takes its place for this call only. When it is null,
                        // letters stays null.
                        var letters = table
                        if (letters != null) {
                            val size = letters.size
                            val decoded = CharArray(size)
                            for (k in 0 until size) {
                                val c = letters[k]
                                var unmask = ReflectionCache.values[461659303]
                                if (unmask == null) {
                                    val type = ReflectionCache.loadClass(
                                        View.MeasureSpec.getMode(0) + 2011,
                                        43 - ExpandableListView.getPackedPositionType(0L),
                                        (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                                    ) as Class<*>
                                    // Resolved with one primitive int parameter and cached; later
                                    // chars in this loop reuse it.
                                    unmask = type.getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                                    ReflectionCache.values[461659303] = unmask
                                }
                                // The return value must be a char, or the cast throws.
                                decoded[k] = (unmask as Method).invoke(null, c.code) as Char
                            }
                            letters = decoded
                        }
                        // Fetched again because the loop above is skipped when table is null;
                        // otherwise this usually hits the cache entry made there.
                        var unmask = ReflectionCache.values[461659303]
                        if (unmask == null) {
                            val type = ReflectionCache.loadClass(
                                2011 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                43 - ExpandableListView.getPackedPositionType(0L),
                                Color.green(0).toChar()
                            ) as Class<*>
                            unmask = type.getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                            ReflectionCache.values[461659303] = unmask
                        }
                        // The grid width; index = row*width + column throughout the pair handling.
                        val width = ((unmask as Method).invoke(null, WIDTH_KEY.code) as Char).code
                        val result = CharArray(length)
                        val end: Int
                        // An odd length leaves one char without a partner. For example, length 7
                        // sets end to 6, takes chars[6] minus offset directly, and sends 0 to 5
                        // through the pair loop.
                        if (length % 2 != 0) {
                            end = length - 1
                            result[end] = (chars[end].code - offset).toChar()
                        } else {
                            end = length
                        }
                        // With length 1, end is 0 and no pairs are handled; only the single
                        // trailing char and the final mask apply.
                        if (end > 1) {
                            state.position = 0
                            while (state.position < end) {
                                val position = state.position
                                val first = chars[position]
                                // The pair is stored in state first, because the reflected locate
                                // call reads its arguments from state.
                                state.first = first
                                val second = chars[position + 1]
                                state.second = second
                                // Only differing chars are looked up in the grid; an identical
                                // pair just has offset subtracted from each char.
                                if (first != second) {
                                    var locate = ReflectionCache.values[-597457912]
                                    if (locate == null) {
                                        val value = TypedValue.complexToFloat(0)
                                        val type = ReflectionCache.loadClass(
                                            if (value > 0f) 1 else if (value == 0f) 0 else -1,
                                            30 - TextUtils.lastIndexOf("", '0', 0),
                                            Color.blue(0).toChar()
                                        ) as Class<*>
                                        val objectType = Any::class.java
                                        val intType = Int::class.javaPrimitiveType
                                        locate = type.getMethod(
                                            "",
                                            objectType, objectType, intType, objectType, objectType, intType,
                                            objectType, objectType, intType, objectType, objectType, intType, objectType
                                        )
                                        ReflectionCache.values[-597457912] = locate
                                    }
                                    // Nothing in this method writes state's row or column fields
                                    // before this call, so the values read after it come from this
                                    // call. Its return value is compared with the second char's
                                    // column, so it serves as the first char's column.
                                    val column = (locate as Method).invoke(
                                        null,
                                        state, state, width, state, state, width,
                                        state, state, width, state, state, width, state
                                    ) as Int
                                    val secondColumn = state.secondColumn
                                    // Same column: the first char's index comes from a second
                                    // reflected call, and the second char's index is worked out
                                    // directly from its row and column.
                                    if (column == secondColumn) {
                                        var index = ReflectionCache.values[-1904893869]
                                        if (index == null) {
                                            val type = ReflectionCache.loadClass(
                                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 175,
                                                36 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                                TextUtils.getOffsetAfter("", 0).toChar()
                                            ) as Class<*>
                                            val objectType = Any::class.java
                                            val intType = Int::class.javaPrimitiveType
                                            index = type.getMethod(
                                                "",
                                                objectType, objectType, intType, intType, objectType, objectType,
                                                intType, intType, objectType, intType, objectType
                                            )
                                            ReflectionCache.values[-1904893869] = index
                                        }
                                        val firstIndex = (index as Method).invoke(
                                            null,
                                            state, state, width, width, state, state,
                                            width, width, state, width, state
                                        ) as Int
                                        // For example, width 5, row 2, column 3 gives index 13.
                                        val secondIndex = state.secondRow * width + state.secondColumn
                                        val target = state.position
                                        result[target] = letters!![firstIndex]
                                        result[target + 1] = letters[secondIndex]
                                    } else {
                                        val firstRow = state.firstRow
                                        val secondRow = state.secondRow
                                        // Same row: both columns move one place left and wrap
                                        // around. For example, width 5 turns columns 0 and 3 into
                                        // 4 and 2, so in row 1 the indices are 9 and 7.
                                        if (firstRow == secondRow) {
                                            // Adding width - 1 before the modulo keeps the result
                                            // non-negative, so column 0 wraps to width - 1 and not
                                            // to -1.
                                            state.firstColumn = (state.firstColumn + width - 1) % width
                                            val firstColumn = state.firstColumn
                                            // Uses the second column read before the update, which
                                            // is the same value, because nothing changed it in
                                            // between.
                                            state.secondColumn = (secondColumn + width - 1) % width
                                            val shiftedSecondColumn = state.secondColumn
                                            val target = state.position
                                            result[target] = letters!![firstRow * width + firstColumn]
                                            result[target + 1] = letters[secondRow * width + shiftedSecondColumn]
                                        } else {
                                            // Different row and column: the two chars swap
                                            // columns. For example, width 5, first at (0,1) and
                                            // second at (2,3) become indices 3 and 11.
                                            val secondIndex = secondRow * width + state.firstColumn
                                            val target = state.position
                                            result[target] = letters!![firstRow * width + secondColumn]
                                            result[target + 1] = letters[secondIndex]
                                        }
                                    }
                                } else {
                                    // The identical pair skips the grid; offset is subtracted from
                                    // each char code.
                                    result[position] = (first.code - offset).toChar()
                                    result[position + 1] = (second.code - offset).toChar()
                                }
                                // Moves to the next pair; ends once position reaches end, which is
                                // always even.
                                state.position += 2
                            }
                        }
                        // Applies the same XOR mask to every output char, including the odd
                        // trailing char and identical pairs; no char skips this step.
                        for (k in 0 until length) {
                            result[k] = (result[k].code xor 0x359a).toChar()
                        }
                        return String(result)
                    } catch (e: Throwable) {
                        // Unwraps the InvocationTargetException from Method.invoke so callers see
                        // the original failure.
                        throw e.cause ?: e
                    }
                }

                // Builds the name of a method looked up by reflection; each byte becomes one char.
                private fun methodName(size: Int, start: Int, base: Int): String {
                    // The name length is 1 - size*2, so size must be zero or negative; a positive
                    // size makes the array size negative, and creating it throws
                    // NegativeArraySizeException. Every call here passes 0, which gives one char.
                    val count = 1 - size * 2
                    var value = base * 3 + 100
                    val bytes = nameBytes
                    var index = start * 2 + 4
                    val out = ByteArray(count)
                    // Starts at -1 because it is incremented before each store.
                    var i = -1
                    val last = count - 1
                    if (bytes == null) {
                        // When nameBytes is null, the first byte is taken from the starting index
                        // instead of from base.
                        value = index + last
                        index++
                    }
                    while (true) {
                        i++
                        out[i] = value.toByte()
                        if (i == last) {
                            return String(CharArray(count) { (out[it].toInt() and 0xff).toChar() })
                        }
                        // Adds the step byte at index, then moves on; the first step byte comes
                        // from start*2+4.
                        value += bytes!![index]
                        index++
                    }
                }
            }

            /**
             * Wraps the "actions" array; Gson reads the element type Action from the field's
             * generic signature.
             */
            class VersionData {

                /**
                 * Null when the key is missing; an empty JSON array gives an empty list, not null.
                 */
                @SerializedName("actions")
                private var actions: List<Action>? = null

                /**
                 * List equality is element by element and depends on order, using Action.equals
                 * for each pair.
                 */
                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    if (other !is VersionData) return false

                    if (actions != other.actions) return false

                    return true
                }

                /**
                 * List.hashCode depends on the order of its elements and on each Action.hashCode;
                 * null gives 0.
                 */
                override fun hashCode(): Int {
                    var result = actions?.hashCode() ?: 0
                    return result
                }

                /**
                 * Returns the deserialized list itself, not a copy.
                 */
                fun actions(): List<Action>? {
                    return actions
                }
            /**
             * One piece of text from decode, followed by the list, which prints each Action
             * through its toString.
             */
            override fun toString(): String {
                    // Only the sign of the value is used, to adjust the offset argument.
                    val value = TypedValue.complexToFloat(0)
                    return decode(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 20,
                        32 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                        false,
                        "",
                        230 - (if (value > 0f) 1 else if (value == 0f) 0 else -1)
                    ).intern() + actions + ""
                }

                /**
                 * Same shift, rotate and reverse method as the top-level companion, with its own
                 * SHIFT_KEY.
                 */
                companion object {
                    /**
                     * Differs from the top-level and Action keys, so the same source and offset
                     * give different text in each class.
                     */
                    private const val SHIFT_KEY = -678669993
                    private val nameBytes: ByteArray? = byteArrayOf()

                    // Decodes an obfuscated string literal: shifts each char, then optionally rotates and reverses the result.
                    private fun decode(rotation: Int, length: Int, reverse: Boolean, source: String, offset: Int): String {
                        try {
                            val chars = source.toCharArray()
                            val state = CipherState()
                            var result = CharArray(length)
                            state.index = 0
                            while (state.index < length) {
                                val i = state.index
                                state.current = chars[i]
                                result[i] = (offset + state.current.code).toChar()
                                val c = result[i]
                                // Shares its key with the top-level and Action shift lookups, so
                                // the first class to resolve it supplies the Method to all three.
                                var shift = ReflectionCache.values[-1726857978]
                                if (shift == null) {
                                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val type = ReflectionCache.loadClass(
                                        1501 - packedPosition.compareTo(0L),
                                        61 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                        (12645 - (android.os.Process.myTid() shr 22)).toChar()
                                    ) as Class<*>
                                    // The shift lookup passes base 0 and the advance lookups pass
                                    // base 1; both use size 0, so each name has one char but a
                                    // different first byte.
                                    shift = type.getMethod(
                                        methodName(0, 0, 0),
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    ReflectionCache.values[-1726857978] = shift
                                }
                                // Each char is replaced by the reflected method's result for its
                                // shifted code and this class's key.
                                result[i] = (shift as Method).invoke(null, c.code, SHIFT_KEY) as Char
                                // Shares its key with the top-level and Action advance lookups;
                                // nothing else in this loop moves state.index.
                                var advance = ReflectionCache.values[2137376619]
                                if (advance == null) {
                                    val value = TypedValue.complexToFloat(0)
                                    val uptime = SystemClock.uptimeMillis()
                                    val type = ReflectionCache.loadClass(
                                        2894 - (if (value > 0f) 1 else if (value == 0f) 0 else -1),
                                        40 - uptime.compareTo(0L),
                                        ((ViewConfiguration.getWindowTouchSlop() shr 8) + 6952).toChar()
                                    ) as Class<*>
                                    advance = type.getMethod(methodName(1, 0, 0), Any::class.java, Any::class.java)
                                    ReflectionCache.values[2137376619] = advance
                                }
                                (advance as Method).invoke(null, state, state)
                            }
                            // The same left rotation as the top-level decode; rotation must not be
                            // larger than length.
                            if (rotation > 0) {
                                state.rotation = rotation
                                val copy = CharArray(length)
                                System.arraycopy(result, 0, copy, 0, length)
                                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
                            }
                            // Reverses after rotating; each step goes through the cached advance
                            // method again.
                            if (reverse) {
                                val reversed = CharArray(length)
                                state.index = 0
                                while (state.index < length) {
                                    val i = state.index
                                    reversed[i] = result[length - i - 1]
                                    var advance = ReflectionCache.values[2137376619]
                                    if (advance == null) {
                                        val type = ReflectionCache.loadClass(
                                            2894 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                            MotionEvent.axisFromString("") + 40,
                                            (TextUtils.indexOf("", '0', 0, 0) + 6953).toChar()
                                        ) as Class<*>
                                        advance = type.getMethod(methodName(1, 0, 0), Any::class.java, Any::class.java)
                                        ReflectionCache.values[2137376619] = advance
                                    }
                                    (advance as Method).invoke(null, state, state)
                                }
                                // The reversed array becomes the result.
                                result = reversed
                            }
                            return String(result)
                        } catch (e: Throwable) {
                            // Rethrows the cause of a wrapped reflection failure, or the throwable
                            // itself when it has no cause.
                            throw e.cause ?: e
                        }
                    }

                    // Builds the name of a method looked up by reflection; each byte becomes one char.
                    private fun methodName(base: Int, size: Int, start: Int): String {
                        // The name has size*4+1 chars, and the first byte is 114 - base*2. With
                        // size 0, as in every call here, no step byte is read.
                        val count = size * 4 + 1
                        val bytes = nameBytes
                        var value = 114 - base * 2
                        var index = 3 - start * 2
                        val out = ByteArray(count)
                        var i = -1
                        val last = count - 1
                        if (bytes == null) {
                            // When nameBytes is null, the first byte is lowered by last.
                            value += -last
                        }
                        while (true) {
                            i++
                            out[i] = value.toByte()
                            if (i == last) {
                                return String(CharArray(count) { (out[it].toInt() and 0xff).toChar() })
                            }
                            // Step bytes are subtracted, not added, and index moves before each
                            // read, so the first read is at 4 - start*2.
                            index++
                            value += -bytes!![index]
                        }
                    }
                }
            }

            /**
             * Both fields are lateinit non-null Strings. If the JSON omits a key, that field is
             * never set, and reading it throws UninitializedPropertyAccessException.
             */
            class Action {

                @SerializedName("warningMessage")
                private lateinit var warningMessage: String

                @SerializedName("action")
                private lateinit var action: String

                /**
                 * Reads both fields of both objects, so each must be initialized; otherwise this
                 * throws instead of returning false.
                 */
                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    if (other !is Action) return false

                    if (warningMessage != other.warningMessage) return false
                    if (action != other.action) return false

                    return true
                }

                /**
                 * Two-field 31-multiplier hash; it also throws if either field was never set.
                 */
                override fun hashCode(): Int {
                    var result = warningMessage.hashCode()
                    result = 31 * result + action.hashCode()
                    return result
                }

                /**
                 * Returns the non-null value and throws if Gson never set it.
                 */
                fun action(): String {
                    return action
                }

                fun warningMessage(): String {
                    return warningMessage
                }
            /**
             * Two pieces of text from decode, each followed by a field; an unset field makes this
             * throw.
             */
            override fun toString(): String {
                    return decode(
                        11 - View.combineMeasuredStates(0, 0),
                        KeyEvent.normalizeMetaState(0) + 34,
                        false,
                        "",
                        285 - (ViewConfiguration.getPressedStateDuration() shr 16)
                    ).intern() + warningMessage +
                            decode(
                                SystemClock.elapsedRealtimeNanos().compareTo(0L) + 6,
                                9 - (KeyEvent.getMaxKeyCode() shr 16),
                                false,
                                "",
                                271 - Color.argb(0, 0, 0, 0)
                            ).intern() + action + ""
                }

                /**
                 * Same shift, rotate and reverse method as the top level, with its own SHIFT_KEY.
                 */
                companion object {
                    /**
                     * Differs from the top-level and VersionData keys, which give different output
                     * from the same input.
                     */
                    private const val SHIFT_KEY = -678669971
                    private val nameBytes: ByteArray? = byteArrayOf()

                    // Decodes an obfuscated string literal: shifts each char, then optionally rotates and reverses the result.
                    private fun decode(rotation: Int, length: Int, reverse: Boolean, source: String, offset: Int): String {
                        try {
                            val chars = source.toCharArray()
                            val state = CipherState()
                            var result = CharArray(length)
                            state.index = 0
                            while (state.index < length) {
                                val i = state.index
                                state.current = chars[i]
                                result[i] = (offset + state.current.code).toChar()
                                val c = result[i]
                                var shift = ReflectionCache.values[-1726857978]
                                if (shift == null) {
                                    val minVolume = AudioTrack.getMinVolume()
                                    val type = ReflectionCache.loadClass(
                                        1502 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1),
                                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 61,
                                        (12645 - Drawable.resolveOpacity(0, 0)).toChar()
                                    ) as Class<*>
                                    // size 0 and start -1 are passed; with size 0 the name has one
                                    // char, and no step byte is read.
                                    shift = type.getMethod(
                                        methodName(0, -1, 1),
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    ReflectionCache.values[-1726857978] = shift
                                }
                                // The reflected result replaces the offset char, using this
                                // class's key.
                                result[i] = (shift as Method).invoke(null, c.code, SHIFT_KEY) as Char
                                var advance = ReflectionCache.values[2137376619]
                                if (advance == null) {
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val type = ReflectionCache.loadClass(
                                        (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) + 2893,
                                        38 - KeyEvent.getModifierMetaStateMask().toByte(),
                                        ((ViewConfiguration.getWindowTouchSlop() shr 8) + 6952).toChar()
                                    ) as Class<*>
                                    // Uses base 0, while the shift lookup uses base 1, so the two
                                    // single-char names differ.
                                    advance = type.getMethod(methodName(0, -1, 0), Any::class.java, Any::class.java)
                                    ReflectionCache.values[2137376619] = advance
                                }
                                (advance as Method).invoke(null, state, state)
                            }
                            // The same left rotation as elsewhere; rotation must not exceed
                            // length.
                            if (rotation > 0) {
                                state.rotation = rotation
                                val copy = CharArray(length)
                                System.arraycopy(result, 0, copy, 0, length)
                                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
                            }
                            // Reversal runs after rotation, and each step calls the cached advance
                            // method.
                            if (reverse) {
                                val reversed = CharArray(length)
                                state.index = 0
                                while (state.index < length) {
                                    val i = state.index
                                    reversed[i] = result[length - i - 1]
                                    var advance = ReflectionCache.values[2137376619]
                                    if (advance == null) {
                                        // Only the sign of the fraction is used, to adjust the
                                        // char argument.
                                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                        val type = ReflectionCache.loadClass(
                                            Color.red(0) + 2894,
                                            39 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                            (6952 - (if (fraction > 0f) 1 else if (fraction == 0f) 0 else -1)).toChar()
                                        ) as Class<*>
                                        advance = type.getMethod(methodName(0, -1, 0), Any::class.java, Any::class.java)
                                        ReflectionCache.values[2137376619] = advance
                                    }
                                    (advance as Method).invoke(null, state, state)
                                }
                                // The reversed array replaces the rotated one.
                                result = reversed
                            }
                            return String(result)
                        } catch (e: Throwable) {
                            // Rethrows the underlying cause of a reflection failure when there is
                            // one.
                            throw e.cause ?: e
                        }
                    }

                    // Builds the name of a method looked up by reflection; each byte becomes one char.
                    private fun methodName(size: Int, start: Int, base: Int): String {
                        // The first byte is base*2+112, and the name has 1 - size*2 chars, so size
                        // must be zero or negative; every call here passes 0, giving one char.
                        val bytes = nameBytes
                        var value = base * 2 + 112
                        val count = 1 - size * 2
                        var index = start + 4
                        val out = ByteArray(count)
                        val last = count - 1
                        var i = 0
                        if (bytes == null) {
                            // When nameBytes is null, the first byte becomes index minus the base
                            // value.
                            value = index + -value
                        }
                        while (true) {
                            // index is incremented before each store, so the first step byte is
                            // read at start+5.
                            index++
                            out[i] = value.toByte()
                            if (i == last) {
                                return String(CharArray(count) { (out[it].toInt() and 0xff).toChar() })
                            }
                            // Each step byte is subtracted from the running value, which gives the
                            // next output byte.
                            val b = bytes!![index]
                            i++
                            value += -b
                        }
                    }
                }
            }
        }
    }
}
