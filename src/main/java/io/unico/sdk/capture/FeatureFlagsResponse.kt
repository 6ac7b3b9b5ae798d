/*
 * Holds a set of boolean feature switches that Gson fills from a JSON object, whose "flagList"
 * member maps hyphenated keys onto twelve private fields of the nested FeatureFlags class. Callers
 * reach the values through getFlags() and the per-flag ...Enabled() accessors; two of those
 * accessors route through the static readFlag dispatcher. Every accessor, and the equals, hashCode
 * and toString overrides, also advances small counters kept in the companion objects, which all
 * instances share. Several of these methods return normally or throw depending on the parity of
 * those counters, so their outcome depends on the order of earlier calls. The toString methods
 * build their labels at run time through helpers that look up methods reflectively and cache them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Top-level wrapper that Gson fills; its only data is flagList, and equals, hashCode and toString
 * all defer to that nested object.
 */
class FeatureFlagsResponse {

    /**
     * Declared lateinit, so reading it through getFlags, equals, hashCode or toString before Gson
     * has assigned it throws UninitializedPropertyAccessException; a JSON document without a
     * "flagList" member leaves it in that state.
     */
    @SerializedName("flagList")
    private lateinit var flagList: FeatureFlags

    class FeatureFlags {

        @SerializedName("android-feature-data-collect-liveness-provider-short-lived")
        private var dataCollectLivenessProvider: Boolean = false

        @SerializedName("cross-feature-send-audit-images-long-term")
        private var sendAuditImages: Boolean = false

        @SerializedName("android-feature-version-support-short-lived")
        private var versionSupport: Boolean = false

        /**
         * Included in equals, hashCode and toString like the other flags, but its accessor reads
         * it through readFlag and readFixJwtWeight rather than directly.
         */
        @SerializedName("android-fix-jwt-weight-short-lived")
        private var fixJwtWeight: Boolean = false

        @SerializedName("android-feature-send-rasp-config-short-lived")
        private var sendRaspConfig: Boolean = false

        @SerializedName("cross-feature-short-client-jwt-long-lived")
        private var shortClientJwt: Boolean = false

        @SerializedName("android-feature-config-v2-short-lived")
        private var configV2: Boolean = false

        @SerializedName("android-feature-init-device-profiling-short-lived")
        private var initDeviceProfiling: Boolean = false

        @SerializedName("android-feature-send-sdk-session-id-collect-short-lived")
        private var sendSdkSessionIdCollect: Boolean = false

        @SerializedName("cross-feature-internationalization-header-short-lived")
        private var internationalizationHeader: Boolean = false

        /**
         * Like the JWT weight flag, its accessor reaches it through readFlag, here dispatching to
         * readRenewKeyBody.
         */
        @SerializedName("android-renew-keybody-for-each-retry-short-lived")
        private var renewKeyBodyForEachRetry: Boolean = false

        @SerializedName("cross-feature-dorothy-localization-short-lived")
        private var localization: Boolean = false

        /**
         * Compares the flags in a fixed order and returns at the first mismatch; the branches for
         * a foreign type and for some mismatches also step the shared counters, which changes the
         * parity that later accessor calls test.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FeatureFlags) {
                // Example: with guardIndex at 0 this stores 11 in guardState; because 128 is even,
                // reducing modulo 128 keeps the parity of the sum, so guardState becomes odd.
                val i = guardIndex + 11
                guardState = i % 128
                return false
            }

            if (sendRaspConfig != other.sendRaspConfig) return false
            if (dataCollectLivenessProvider != other.dataCollectLivenessProvider) return false
            if (initDeviceProfiling != other.initDeviceProfiling) {
                val i = guardState + 111
                guardIndex = i % 128
                return false
            }
            if (sendSdkSessionIdCollect != other.sendSdkSessionIdCollect) {
                val i = guardIndex + 19
                guardState = i % 128
                return false
            }
            if (configV2 != other.configV2) {
                val i = guardIndex + 43
                guardState = i % 128
                return false
            }
            if (versionSupport != other.versionSupport) return false
            // Unlike the other mismatch branches, this one does not return a fixed false: it
            // returns true when guardState + 55 is odd, that is when guardState is even, and false
            // otherwise.
            if (shortClientJwt != other.shortClientJwt) {
                val i = guardState + 55
                guardIndex = i % 128
                return i % 2 != 0
            }
            if (sendAuditImages != other.sendAuditImages) return false
            if (localization != other.localization) return false
            if (renewKeyBodyForEachRetry != other.renewKeyBodyForEachRetry) return false
            if (fixJwtWeight != other.fixJwtWeight) return false

            // Reached only when the eleven earlier comparisons did not return, so the result is
            // the equality of the last flag.
            return internationalizationHeader == other.internationalizationHeader
        }

        /**
         * Folds the flags into an Int as a base-31 polynomial, in the order RASP config, liveness
         * provider, device profiling, session id, config v2, version support, short client JWT,
         * audit images, localization, key-body renewal, JWT weight and internationalization
         * header. Each step adds 0 or 1 and multiplies by 31. Int multiplication wraps on
         * overflow, which is expected here, because the first bit ends up multiplied by 31 eleven
         * times.
         */
        override fun hashCode(): Int {
            var state = guardState
            val i = state + 93
            guardIndex = i % 128
            val raspBit = if (sendRaspConfig) 1 else 0
            // Throws whenever guardState is even, because adding 93 then gives an odd sum; with
            // the start value 1 the sum is 94 and hashing proceeds.
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            var result = raspBit * 31
            var livenessBit = if (dataCollectLivenessProvider) 1 else 0
            if (livenessBit != 0) {
                state += 23
                guardIndex = state % 128
                livenessBit = 1
            }
            // Example: if only sendRaspConfig and dataCollectLivenessProvider are true, the
            // running value here is (31 + 1) * 31 = 992.
            result = (result + livenessBit) * 31
            var profilingBit = if (initDeviceProfiling) 1 else 0
            if (profilingBit != 0) {
                val i7 = guardIndex + 5
                guardState = i7 % 128
                profilingBit = 1
            }
            result = (result + profilingBit) * 31
            val sessionIdBit = if (sendSdkSessionIdCollect) 1 else 0
            result = (result + sessionIdBit) * 31
            var configBit = if (configV2) 1 else 0
            if (configBit != 0) {
                val i9 = guardState + 87
                guardIndex = i9 % 128
                // For this flag the bit does not come from the field alone: a true configV2
                // contributes 1 only when guardState + 87 is even, that is when guardState is odd,
                // and 0 otherwise.
                configBit = if (i9 % 2 != 0) 0 else 1
            }
            result = (result + configBit) * 31
            val versionBit = if (versionSupport) 1 else 0
            result = (result + versionBit) * 31
            var jwtBit = if (shortClientJwt) 1 else 0
            if (jwtBit != 0) {
                val i12 = guardIndex + 5
                guardState = i12 % 128
                jwtBit = 1
            }
            result = (result + jwtBit) * 31
            val auditBit = if (sendAuditImages) 1 else 0
            result = (result + auditBit) * 31
            var localizationBit = if (localization) 1 else 0
            if (localizationBit != 0) {
                val i15 = guardState + 39
                guardIndex = i15 % 128
                // A true localization flag adds 1 only when guardState + 39 is even, that is when
                // guardState is odd.
                localizationBit = if (i15 % 2 != 0) 0 else 1
            }
            result = (result + localizationBit) * 31
            var renewBit = if (renewKeyBodyForEachRetry) 1 else 0
            if (renewBit != 0) {
                val i16 = guardIndex + 109
                guardState = i16 % 128
                // A true key-body renewal flag adds 1 only when guardIndex + 109 is odd, that is
                // when guardIndex is even.
                renewBit = if (i16 % 2 == 0) 0 else 1
            }
            result = (result + renewBit) * 31
            var fixJwtBit = 0
            if (fixJwtWeight) {
                val i18 = guardIndex + 31
                guardState = i18 % 128
                // The JWT weight flag adds 1 only when guardIndex + 31 is odd, that is when
                // guardIndex is even.
                if (i18 % 2 != 0) {
                    fixJwtBit = 1
                }
            }
            result = (result + fixJwtBit) * 31
            // The header bit is added last with no multiplication after it, so an object with only
            // this flag true hashes to 1 if the parity check above lets the method run.
            var headerBit = 1
            if (!internationalizationHeader) {
                headerBit = 0
            } else {
                val i19 = guardIndex + 51
                guardState = i19 % 128
            }
            return result + headerBit
        }

        /**
         * Produces a label followed by a value for all twelve flags, in the same order as hashCode
         * and ending with the internationalization header. Each label is built at run time by
         * decodeLongText or decodeCipherText and then interned. Each value is the flag's Boolean,
         * turned into text by string concatenation.
         */
        override fun toString(): String {
            // The key, offset and length arguments come from platform calls whose results enter
            // only through a right shift or a sign comparison, so each adds a small adjustment to
            // a fixed base constant.
            val raspKey = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 13563).toChar()
            val raspOffset = View.combineMeasuredStates(0, 0)
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val raspLength = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 21
            // Each helper returns its string through a one-element array rather than a return
            // value; out[0] is cast to String, so a helper that leaves it null makes the cast
            // throw.
            val raspOut = arrayOfNulls<Any>(1)
            decodeLongText(raspKey, raspOffset, raspLength, raspOut)
            // intern() returns the pooled canonical instance, so repeated toString calls share one
            // String object per label.
            val raspLabel = (raspOut[0] as String).intern()
            val raspValue = sendRaspConfig

            val livenessKey = (22094 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
            val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
            val livenessDelta = if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1
            val livenessOut = arrayOfNulls<Any>(1)
            // The labels alternate between the two helpers; the cipher variant takes its key as a
            // char plus an Int delta instead of an offset and a length.
            decodeCipherText("", livenessKey, "\u0000\u0000\u0000\u0000", livenessDelta, "", livenessOut)
            val livenessLabel = (livenessOut[0] as String).intern()
            val livenessValue = dataCollectLivenessProvider

            val profilingKey = ExpandableListView.getPackedPositionGroup(0L).toChar()
            val profilingOffset = 20 - TextUtils.lastIndexOf("", '0', 0, 0)
            val profilingLength = 22 - View.MeasureSpec.makeMeasureSpec(0, 0)
            val profilingOut = arrayOfNulls<Any>(1)
            decodeLongText(profilingKey, profilingOffset, profilingLength, profilingOut)
            val profilingLabel = (profilingOut[0] as String).intern()
            val profilingValue = initDeviceProfiling

            // elapsedRealtimeNanos is read only for its sign, so the clock reading itself never
            // reaches the key.
            val nanos = SystemClock.elapsedRealtimeNanos()
            val sessionIdKey = (13702 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)).toChar()
            val sessionIdOffset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 43
            val maxVolume = AudioTrack.getMaxVolume()
            val sessionIdLength = 27 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val sessionIdOut = arrayOfNulls<Any>(1)
            decodeLongText(sessionIdKey, sessionIdOffset, sessionIdLength, sessionIdOut)
            val sessionIdLabel = (sessionIdOut[0] as String).intern()
            val sessionIdValue = sendSdkSessionIdCollect

            val configKey = View.getDefaultSize(0, 0).toChar()
            val degrees1 = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val configDelta = (if (degrees1 > 0.0) 1 else if (degrees1 == 0.0) 0 else -1) - 826051587
            val configOut = arrayOfNulls<Any>(1)
            decodeCipherText("", configKey, "\u0000\u0000\u0000\u0000", configDelta, "", configOut)
            val configLabel = (configOut[0] as String).intern()
            val configValue = configV2

            val complex = TypedValue.complexToFloat(0)
            val versionKey = (48530 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)).toChar()
            val packedGroup1 = ExpandableListView.getPackedPositionForGroup(0)
            val versionOffset = (if (packedGroup1 < 0L) -1 else if (packedGroup1 == 0L) 0 else 1) + 69
            val versionLength = TextUtils.lastIndexOf("", '0', 0, 0) + 18
            val versionOut = arrayOfNulls<Any>(1)
            decodeLongText(versionKey, versionOffset, versionLength, versionOut)
            val versionLabel = (versionOut[0] as String).intern()
            val versionValue = versionSupport

            val scrollFriction = ViewConfiguration.getScrollFriction()
            val jwtKey = (55804 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
            val jwtDelta = -2017116097 - (ViewConfiguration.getLongPressTimeout() shr 16)
            val jwtOut = arrayOfNulls<Any>(1)
            decodeCipherText("", jwtKey, "\u0000\u0000\u0000\u0000", jwtDelta, "", jwtOut)
            val jwtLabel = (jwtOut[0] as String).intern()
            val jwtValue = shortClientJwt

            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            val auditKey = (1 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)).toChar()
            val nanos1 = SystemClock.elapsedRealtimeNanos()
            val auditOffset = (if (nanos1 < 0L) -1 else if (nanos1 == 0L) 0 else 1) + 85
            val auditLength = 18 - (android.os.Process.myTid() shr 22)
            val auditOut = arrayOfNulls<Any>(1)
            decodeLongText(auditKey, auditOffset, auditLength, auditOut)
            val auditLabel = (auditOut[0] as String).intern()
            val auditValue = sendAuditImages

            val realtime = SystemClock.elapsedRealtime()
            val localizationKey = ((if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) - 1).toChar()
            val localizationOffset = 103 - TextUtils.indexOf("", '0', 0)
            val localizationLength = 22 - TextUtils.indexOf("", "", 0, 0)
            val localizationOut = arrayOfNulls<Any>(1)
            decodeLongText(localizationKey, localizationOffset, localizationLength, localizationOut)
            val localizationLabel = (localizationOut[0] as String).intern()
            val localizationValue = localization

            val renewKey = (-16735267 - Color.rgb(0, 0, 0)).toChar()
            val renewDelta = ExpandableListView.getPackedPositionChild(0L) + 59732482
            val renewOut = arrayOfNulls<Any>(1)
            decodeCipherText("", renewKey, "\u0000\u0000\u0000\u0000", renewDelta, "", renewOut)
            val renewLabel = (renewOut[0] as String).intern()
            val renewValue = renewKeyBodyForEachRetry

            val fixJwtKey = ((KeyEvent.getMaxKeyCode() shr 16) + 2954).toChar()
            val fixJwtDelta = KeyEvent.getModifierMetaStateMask().toByte() - 1219480078
            val fixJwtOut = arrayOfNulls<Any>(1)
            decodeCipherText("", fixJwtKey, "\u0000\u0000\u0000\u0000", fixJwtDelta, "", fixJwtOut)
            val fixJwtLabel = (fixJwtOut[0] as String).intern()
            val fixJwtValue = fixJwtWeight

            val headerKey = (56568 - (android.os.Process.myTid() shr 22)).toChar()
            val headerDelta = (ViewConfiguration.getTouchSlop() shr 8) - 481948929
            val headerOut = arrayOfNulls<Any>(1)
            decodeCipherText("", headerKey, "\u0000\u0000\u0000\u0000", headerDelta, "", headerOut)
            val result = raspLabel + raspValue + livenessLabel + livenessValue + profilingLabel + profilingValue +
                    sessionIdLabel + sessionIdValue + configLabel + configValue + versionLabel + versionValue +
                    jwtLabel + jwtValue + auditLabel + auditValue + localizationLabel + localizationValue +
                    renewLabel + renewValue + fixJwtLabel + fixJwtValue +
                    (headerOut[0] as String).intern() + internationalizationHeader + ""
            // The counter step comes after the result is built, so if any helper throws, this call
            // leaves guardIndex as it was.
            val i17 = guardState + 97
            guardIndex = i17 % 128
            return result
        }

        /**
         * Returns sendSdkSessionIdCollect when guardIndex is even, making guardIndex + 29 odd, and
         * throws ArithmeticException otherwise. Example: from guardIndex 0 the sum is 29,
         * guardState becomes 29, the flag is returned and guardIndex becomes (29 + 121) % 128 =
         * 22.
         */
        fun isSendSdkSessionIdCollectEnabled(): Boolean {
            val i = guardIndex + 29
            var index = i % 128
            guardState = index
            val result = sendSdkSessionIdCollect
            if (i % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            index += 121
            guardIndex = index % 128
            return result
        }

        /**
         * Both additions are odd, so i3 has the same parity as guardState: the flag is returned
         * when guardState is odd, and NullPointerException is thrown when it is even. From
         * guardState 1, guardIndex becomes 46, i3 is 143, guardState becomes 15 and the flag is
         * returned.
         */
        fun isSendRaspConfigEnabled(): Boolean {
            val i = guardState + 45
            guardIndex = i % 128
            val index = guardIndex
            val result = sendRaspConfig
            val i3 = index + 97
            guardState = i3 % 128
            if (i3 % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }

        /**
         * Throws ArithmeticException when guardState is even, since adding 31 then gives an odd
         * sum; from the start value 1 the sum is 32 and the flag is returned.
         */
        fun isConfigV2Enabled(): Boolean {
            val i = guardState + 31
            guardIndex = i % 128
            val result = configV2
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }

        /**
         * Returns when guardIndex is even, making guardIndex + 97 odd, and throws
         * ArithmeticException otherwise; only guardState is written.
         */
        fun isDataCollectLivenessProviderEnabled(): Boolean {
            val i = guardIndex + 97
            guardState = i % 128
            val result = dataCollectLivenessProvider
            if (i % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }

        /**
         * Follows the same two-step pattern as the RASP accessor: adding 69 and then 21 restores
         * the parity of guardState, so the flag comes back when guardState is odd and
         * NullPointerException is thrown otherwise. From 1 the steps give 70 and then 91.
         */
        fun isInitDeviceProfilingEnabled(): Boolean {
            val i = guardState + 69
            guardIndex = i % 128
            val index = guardIndex
            val result = initDeviceProfiling
            val i3 = index + 21
            guardState = i3 % 128
            if (i3 % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }

        /**
         * Returns when guardState is odd, making guardState + 41 even, and throws
         * NullPointerException otherwise; the start value 1 gives 42.
         */
        fun isSendAuditImagesEnabled(): Boolean {
            val i = guardState + 41
            guardIndex = i % 128
            if (i % 2 == 0) {
                return sendAuditImages
            }
            throw NullPointerException()
        }

        /**
         * The only accessor here with no throwing branch. Both counter writes go to guardIndex, so
         * the first is overwritten and guardIndex ends as (guardState + 55) % 128, while
         * guardState is untouched.
         */
        fun isShortClientJwtEnabled(): Boolean {
            val state = guardState
            val i = state + 35
            guardIndex = i % 128
            val result = shortClientJwt
            val i2 = state + 55
            guardIndex = i2 % 128
            return result
        }

        /**
         * Goes through readFlag with a pair that sums to 0, which selects readRenewKeyBody. The
         * identity hash passed as salt cancels out of the selector expression, so the dispatch is
         * the same for every instance.
         */
        fun isRenewKeyBodyForEachRetryEnabled(): Boolean {
            return readFlag(arrayOf(this), 838926454, -838926454, System.identityHashCode(this)) as Boolean
        }

        /**
         * Returns when guardState is odd, making guardState + 5 even, and throws
         * NullPointerException otherwise.
         */
        fun isLocalizationEnabled(): Boolean {
            val i = guardState + 5
            guardIndex = i % 128
            if (i % 2 == 0) {
                return localization
            }
            throw NullPointerException()
        }

        /**
         * The pair sums to 1, so readFlag dispatches to readFixJwtWeight; the result comes back
         * boxed as Any and is cast to Boolean.
         */
        fun isFixJwtWeightEnabled(): Boolean {
            return readFlag(arrayOf(this), -706538413, 706538414, System.identityHashCode(this)) as Boolean
        }

        /**
         * Returns versionSupport when guardIndex is even and throws NullPointerException when it
         * is odd. On the returning path guardState is set to the odd sum reduced modulo 128, and
         * guardIndex is then set to that value plus 69.
         */
        fun isVersionSupportEnabled(): Boolean {
            val i = guardIndex + 97
            var index = i % 128
            guardState = index
            if (i % 2 != 0) {
                val result = versionSupport
                index += 69
                guardIndex = index % 128
                if (index % 2 == 0) {
                    return result
                }
                throw ArithmeticException("/ by zero")
            }
            throw NullPointerException()
        }

        /**
         * Returns when guardState is odd, making guardState + 47 even. guardIndex is then even, so
         * guardState becomes guardIndex + 1 and stays odd; an immediate second call therefore also
         * returns. From 1: guardIndex 48, guardState 49.
         */
        fun isInternationalizationHeaderEnabled(): Boolean {
            val i = guardState + 47
            guardIndex = i % 128
            val index = guardIndex
            if (i % 2 == 0) {
                val result = internationalizationHeader
                val i2 = index + 1
                guardState = i2 % 128
                return result
            }
            throw NullPointerException()
        }

        /**
         * Static state for the nested class: guardIndex and guardState are the parity counters
         * that every accessor and override reads and writes, and decodeStep and decodePhase play
         * the same role for the text helpers. As fields of one companion, they are shared by every
         * FeatureFlags instance.
         */
        companion object {
            /**
             * nameBytes is the table decodeName walks when it builds a name longer than one byte.
             */
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            private var decodeStep = 0
            private var decodePhase = 1
            /**
             * Both counters stay in 0..127 because every write is reduced modulo 128; since 128 is
             * even, that reduction never changes the parity the branches test.
             */
            private var guardIndex = 0
            private var guardState = 1
            private var encodedChars = charArrayOf()
            /**
             * longKey is passed into the second transform of decodeLongText; xorKey, intKey and
             * charKey feed the final XOR step of decodeCipherText.
             */
            private var longKey = -6691948131802714311L
            private var xorKey = 6839738066101246680L
            private var intKey = 1521392344
            private var charKey = '\u7b8c'

            /**
             * Runs once when the companion is first initialised, before any helper can read
             * nameBytes.
             */
            init {
                initTables()
            }

            // The selector sums to first + second: 1 reads the JWT weight flag, anything else the key-body renewal flag.
            @JvmStatic
            fun readFlag(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? {
                val inverted = salt.inv()
                return if (first * -559 + second * 561 + (inverted or first).inv() * -560 +
                    (salt or (second.inv() or first)).inv() * -560 +
                    ((first.inv() or second).inv() or (second or inverted).inv()) * 560 != 1
                ) readRenewKeyBody(args) else readFixJwtWeight(args)
            }

            /**
             * Returns the JWT weight flag when guardIndex is even, making guardIndex + 57 odd, and
             * throws NullPointerException otherwise; args[0] must be a FeatureFlags, or the cast
             * throws ClassCastException.
             */
            private fun readFixJwtWeight(args: Array<Any?>): Any {
                val flags = args[0] as FeatureFlags
                var index = guardIndex
                val i = index + 57
                guardState = i % 128
                val even = i % 2 == 0
                val result = flags.fixJwtWeight
                if (!even) {
                    index += 83
                    guardState = index % 128
                    return result
                }
                throw NullPointerException()
            }

            /**
             * Returns the key-body renewal flag when guardState is odd, making guardState + 73
             * even, after which guardIndex becomes (guardState + 13) % 128; an even guardState
             * throws ArithmeticException. From guardState 1, guardIndex is set to 74 and then to
             * 14.
             */
            private fun readRenewKeyBody(args: Array<Any?>): Any {
                val flags = args[0] as FeatureFlags
                var state = guardState
                val i = state + 73
                guardIndex = i % 128
                val result = flags.renewKeyBodyForEachRetry
                if (i % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                state += 13
                guardIndex = state % 128
                return result
            }

            /** Decodes chars of [encodedChars] through reflective long transforms into out[0]. */
            private fun decodeLongText(key: Char, offset: Int, length: Int, out: Array<Any?>) {
                // Per-call cursor: the reflective step method below receives it, and it is the
                // only call in the loop that does, so the loop ends only once that method has
                // moved position up to length.
                val state = CipherState()
                val decoded = LongArray(length)
                state.position = 0
                val i2 = decodeStep + 85
                decodePhase = i2 % 128
                while (true) {
                    val index = state.position
                    if (index >= length) {
                        break
                    }
                    // Reads encodedChars starting at offset, so offset + length must not exceed
                    // its size, or ArrayIndexOutOfBoundsException is thrown.
                    val encodedChar = encodedChars[offset + index]
                    // First transform: the char code goes through a static method that is resolved
                    // once and cached in ReflectionCache.values under a fixed key, so later
                    // characters skip the class load and the lookup.
                    val mapped = try {
                        val args = arrayOf<Any?>(encodedChar.code)
                        val values = ReflectionCache.values
                        var method = values[-885876667]
                        if (method == null) {
                            // The class is chosen by three arguments computed at run time from
                            // platform calls; the result of loadClass is cast to Class<*>.
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0', 0) + 377,
                                KeyEvent.keyCodeFromString("") + 36,
                                (android.os.Process.getGidForName("") + 31243).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, zero.toInt(), name)
                            // getMethod resolves a public method that takes one primitive int,
                            // with the name produced by decodeName.
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-885876667] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps any exception the target throws in
                        // InvocationTargetException; rethrowing the cause surfaces the target's
                        // own exception, while other failures, such as a missing method, propagate
                        // unchanged.
                        throw e.cause ?: e
                    }
                    val position = state.position.toLong()
                    val longKeyValue = longKey
                    // Second transform: mixes the mapped value with the character's position, the
                    // longKey field and the caller's key char; its result is what is stored for
                    // this index.
                    val transformed = try {
                        val args = arrayOf<Any?>(mapped, position, longKeyValue, key.code)
                        val values = ReflectionCache.values
                        var method = values[1900452394]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                View.resolveSizeAndState(0, 0, 0) + 64,
                                View.MeasureSpec.getSize(0) + 39,
                                (ViewConfiguration.getTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            method = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                            values[1900452394] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = transformed
                    // Step call: passes the cursor twice to a cached two-argument method, after
                    // which the loop re-reads position.
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val values = ReflectionCache.values
                        var method = values[-895814892]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                640 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 45,
                                ((android.os.Process.myPid() shr 22) + 12841).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, (zero.toInt() or 6).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[-895814892] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Second pass: rewinds the cursor, which the first pass left at length, then turns
                // each stored Long into a char by truncating to Int and keeping the low 16 bits.
                val chars = CharArray(length)
                state.position = 0
                while (true) {
                    val index = state.position
                    if (index >= length) {
                        // A length of zero yields an empty string without invoking any reflective
                        // method.
                        out[0] = String(chars)
                        return
                    }
                    chars[index] = decoded[index].toInt().toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val values = ReflectionCache.values
                        // Uses the same cache key as the step call in the first pass, so it
                        // normally picks up the method stored there.
                        var method = values[-895814892]
                        if (method == null) {
                            val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ReflectionCache.loadClass(
                                640 - (ViewConfiguration.getTapTimeout() shr 16),
                                Color.rgb(0, 0, 0) + 16777261,
                                ((if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1) + 12841).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, (zero.toInt() or 6).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[-895814892] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val i4 = decodeStep + 53
                    decodePhase = i4 % 128
                }
            }

            /** Decodes [encoded] with a key schedule built from [seedText] and [keyText] into out[0]. */
            private fun decodeCipherText(
                seedText: String?,
                key: Char,
                keyText: String?,
                delta: Int,
                encoded: String?,
                out: Array<Any?>
            ) {
                val i1 = decodeStep + 107
                decodePhase = i1 % 128
                // encoded, keyText and seedText may arrive null, but each is dereferenced with !!
                // below, so a null argument ends in NullPointerException.
                val input = encoded?.toCharArray()
                val keySource: CharArray?
                if (keyText == null) {
                    keySource = null
                } else {
                    val i3 = decodePhase + 57
                    decodeStep = i3 % 128
                    keySource = keyText.toCharArray()
                }
                val seedSource = seedText?.toCharArray()
                val state = CipherState()
                val seedLength = seedSource!!.size
                val sBox = CharArray(seedLength)
                val keyLength = keySource!!.size
                val keyChars = CharArray(keyLength)
                System.arraycopy(seedSource, 0, sBox, 0, seedLength)
                System.arraycopy(keySource, 0, keyChars, 0, keyLength)
                // The key char is XORed into the first seed char, and the low 16 bits of delta are
                // added to key index 2. seedText therefore needs at least one char and keyText at
                // least three, or these writes throw ArrayIndexOutOfBoundsException.
                sBox[0] = (sBox[0].code xor key.code).toChar()
                keyChars[2] = (keyChars[2].code + delta.toChar().code).toChar()
                val inputLength = input!!.size
                val output = CharArray(inputLength)
                state.step = 0
                // Produces one output char per input char; step is re-read after the reflective
                // calls and incremented only at the end of each iteration.
                while (state.step < inputLength) {
                    var first = 0
                    var second = 0
                    // Two cached single-argument methods each take the state and return an Int.
                    // first indexes keyChars, and second indexes both sBox and keyChars, so both
                    // must stay within those arrays.
                    try {
                        val args = arrayOf<Any?>(state)
                        val values = ReflectionCache.values
                        var method = values[-1733323225]
                        if (method == null) {
                            val complex = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(
                                (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 1767,
                                52 - (ViewConfiguration.getTouchSlop() shr 8),
                                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, (zero.toInt() or 0xf).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java)
                            values[-1733323225] = method
                        }
                        first = (method as Method).invoke(null, *args) as Int
                        val args2 = arrayOf<Any?>(state)
                        var method2 = values[351683580]
                        if (method2 == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val type = ReflectionCache.loadClass(
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 1975,
                                34 - TextUtils.indexOf("", '0'),
                                (Color.red(0) + 58425).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, (zero.toInt() or 0x14).toByte().toInt(), name)
                            method2 = type.getMethod(name[0] as String, Any::class.java)
                            values[351683580] = method2
                        }
                        second = (method2 as Method).invoke(null, *args2) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // sBox is indexed by step % 4, so it must hold more than step % 4 chars for
                    // every step reached.
                    val mixed = sBox[state.step % 4].code * 32718
                    val keyChar = keyChars[first]
                    // The third call takes the state and two Ints and returns nothing used here;
                    // state.mixedChar, copied into sBox[second] below, is the state field read
                    // after it.
                    try {
                        val args = arrayOf<Any?>(state, mixed, keyChar.code)
                        val values = ReflectionCache.values
                        var method = values[1203819248]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                1726 - View.MeasureSpec.getMode(0),
                                41 - (ViewConfiguration.getTapTimeout() shr 16),
                                (ExpandableListView.getPackedPositionChild(0L) + 27417).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, (zero.toInt() or 0x16).toByte().toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(name[0] as String, Any::class.java, intType, intType)
                            values[1203819248] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val mixed2 = sBox[second].code * 32718
                    val keyChar2 = keyChars[first]
                    // The fourth call maps two Ints to a char that replaces keyChars[second], so
                    // the key array is rewritten as the text is processed.
                    val replaced = try {
                        val args = arrayOf<Any?>(mixed2, keyChar2.code)
                        val values = ReflectionCache.values
                        var method = values[-439014654]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                175 - TextUtils.indexOf("", "", 0, 0),
                                MotionEvent.axisFromString("") + 37,
                                (KeyEvent.getMaxKeyCode() shr 16).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType)
                            values[-439014654] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    keyChars[second] = replaced
                    sBox[second] = state.mixedChar
                    val index = state.step
                    val inputChar = input[index]
                    // The output char is sBox[second] XOR the input char, further XORed with
                    // values derived from the xorKey, intKey and charKey fields, then truncated to
                    // 16 bits.
                    output[index] = ((sBox[second].code xor inputChar.code).toLong() xor
                            (xorKey xor 0x5eeba1885aae9ad8L) xor
                            (intKey.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor
                            (charKey.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()
                            ).toInt().toChar()
                    state.step = index + 1
                }
                val result = String(output)
                val i3 = decodePhase + 57
                decodeStep = i3 % 128
                // out[0] is filled only when decodePhase is odd; otherwise NullPointerException is
                // thrown after all the work is done.
                if (i3 % 2 == 0) {
                    out[0] = result
                    return
                }
                throw NullPointerException()
            }

            /** Builds a reflective member name from [nameBytes] into out[0]. */
            private fun decodeName(s: Short, b: Byte, i: Int, out: Array<Any?>) {
                val data = nameBytes
                var value = i + 98
                var position = 3 - s * 4
                val size = b * 3 + 1
                val bytes = ByteArray(size)
                val last = size - 1
                var index: Int
                // When nameBytes is null, the start value is lowered by last; with last at zero
                // this changes nothing.
                if (data == null) {
                    index = 0
                    value = -last + value
                } else {
                    index = 0
                }
                while (true) {
                    bytes[index] = value.toByte()
                    val next = index + 1
                    position++
                    if (index == last) {
                        // ISO-8859-1 maps each byte to the char with the same unsigned value, so
                        // the name's characters are exactly the computed byte values.
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    val step = data!![position]
                    index = next
                    value = -step + value
                }
            }

            /**
             * Called from the companion init, so nameBytes is non-null before decodeName first
             * runs and decodeName takes its non-null branch.
             */
            private fun initTables() {
                nameBytes = byteArrayOf()
                nameSeed = 145
            }
        }
    }

    /**
     * Counters for the outer class: flowIndex and flowState drive the parity checks in equals and
     * getFlags, and tickA and tickB those in decodeText. Like the nested counters, they are shared
     * by every instance.
     */
    companion object {
        private var tickA = 0
        private var tickB = 1
        private var flowIndex = 0
        private var flowState = 1
        private var encodedBytes: ByteArray? = null
        private var seed = 0
        private var charShift = -678669884
        /**
         * Sets encodedBytes first; the counter assignments that follow repeat the start values the
         * declarations already gave.
         */
        init {
            init0()
            tickA = 0
            tickB = 1
            flowIndex = 0
            flowState = 1
            charShift = -678669884
        }

        /** Decodes an obfuscated string into out[0], optionally rotating and reversing it. */
        private fun decodeText(shift: Int, length: Int, reverse: Boolean, encoded: String?, delta: Int, out: Array<Any?>) {
            // Runs only when tickB is odd, making tickB + 15 even; an even tickB throws
            // NullPointerException before any work. From the start value 1 the sum is 16.
            val i2 = tickB + 15
            tickA = i2 % 128
            if (i2 % 2 != 0) {
                throw NullPointerException()
            }
            val source: CharArray?
            if (encoded == null) {
                source = null
            } else {
                source = encoded.toCharArray()
                val i3 = tickA + 9
                tickB = i3 % 128
            }
            val state = CipherState()
            var decoded = CharArray(length)
            state.index = 0
            // First pass: each source char is offset by delta, then passed with charShift to a
            // cached static (int, int) method whose char result replaces it; the cursor is
            // advanced by a second cached method that receives the state twice.
            while (true) {
                val index = state.index
                if (index >= length) {
                    break
                }
                // source is non-null only when encoded was, so a null encoded with a positive
                // length throws NullPointerException here; encoded must also hold at least length
                // chars.
                state.current = source!![index]
                // Adding delta to the code and converting back keeps the low 16 bits, so the
                // offset wraps around.
                decoded[index] = (delta + state.current.code).toChar()
                val encodedChar = decoded[index]
                val shiftValue = charShift
                val mapped = try {
                    val args = arrayOf<Any?>(encodedChar.code, shiftValue)
                    val values = ReflectionCache.values
                    var method = values[-1726857978]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1502,
                            61 - TextUtils.indexOf("", ""),
                            (ExpandableListView.getPackedPositionGroup(0L) + 12645).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(zero, zero.toShort(), zero.toInt(), name)
                        val intType = Int::class.javaPrimitiveType
                        method = type.getMethod(name[0] as String, intType, intType)
                        values[-1726857978] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = mapped
                try {
                    val args = arrayOf<Any?>(state, state)
                    val values = ReflectionCache.values
                    var method = values[2137376619]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2894 - TextUtils.getCapsMode("", 0, 0),
                            39 - Drawable.resolveOpacity(0, 0),
                            (TextUtils.indexOf("", '0', 0, 0) + 6953).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(zero, zero.toShort(), (zero + 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2137376619] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift, moving the first shift chars to the end. Example: with length
            // 5 and shift 2, "abcde" becomes "cdeab". A shift larger than length makes arraycopy
            // throw.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(copy, 0, decoded, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, decoded, 0, length - state.shift)
            }
            // Reversal reads decoded from the back into a fresh array and swaps that array in at
            // the end; for "cdeab" the result is "baedc".
            if (reverse) {
                val i4 = tickA + 55
                tickB = i4 % 128
                val reversed = CharArray(length)
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        decoded = reversed
                        break
                    }
                    reversed[index] = decoded[length - index - 1]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val values = ReflectionCache.values
                        // Uses the same cache key as the stepping call in the first pass.
                        var method = values[2137376619]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val type = ReflectionCache.loadClass(
                                2894 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                (if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1) + 40,
                                (TextUtils.indexOf("", "", 0, 0) + 6952).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(zero, zero.toShort(), (zero + 1).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[2137376619] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The only place this method fills out[0], after the optional rotation and reversal.
            val result = String(decoded)
            val i4 = tickA + 15
            tickB = i4 % 128
            out[0] = result
        }

        /** Builds a reflective member name from [encodedBytes] into out[0]. */
        private fun decodeBytes(b: Byte, s: Short, i: Int, out: Array<Any?>) {
            val size = 1 - s * 2
            val data = encodedBytes
            var position = 4 - b * 2
            var value = 114 - i * 2
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            // When encodedBytes is null, the start value becomes position minus the computed
            // value, and position moves on by one.
            if (data == null) {
                index = -1
                value = position++ + -value
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val step = data!![position]
                position++
                value += -step
            }
        }

        /**
         * Gives encodedBytes a non-null value before decodeBytes can run.
         */
        private fun init0() {
            encodedBytes = byteArrayOf()
            seed = 115
        }

    }


    /**
     * Proceeds only when flowIndex is even, making flowIndex + 7 odd, and throws
     * NullPointerException otherwise; equality of the contents is delegated to FeatureFlags.equals
     * through ==.
     */
    override fun equals(other: Any?): Boolean {
        var index = flowIndex
        val i = index + 7
        flowState = i % 128
        if (i % 2 != 0) {
            if (this === other) {
                index += 65
                flowState = index % 128
                return true
            }
            if (other !is FeatureFlagsResponse) {
                index += 117
                flowState = index % 128
                return false
            }
            // Reading other.flagList is allowed because private members are visible within the
            // same class; an unassigned lateinit on either side throws.
            return flagList == other.flagList
        }
        throw NullPointerException()
    }

    /**
     * Its own counter steps never throw; the hash is exactly that of flagList, so any exception or
     * counter-dependent bit comes from FeatureFlags.hashCode.
     */
    override fun hashCode(): Int {
        val i = flowState + 105
        flowIndex = i % 128
        val result = flagList.hashCode()
        val i2 = flowIndex + 5
        flowState = i2 % 128
        return result
    }

    /**
     * Returns flagList when flowIndex is even; from the start value 0 the sum is 35, so the call
     * returns. The counter written is flowState, so flowIndex itself is unchanged, and repeated
     * calls keep taking the same branch until hashCode moves flowIndex.
     */
    fun getFlags(): FeatureFlags {
        val i = flowIndex + 35
        flowState = i % 128
        if (i % 2 != 0) {
            return flagList
        }
        throw NullPointerException()
    }

    /**
     * Builds a label with decodeText from arguments computed at run time, then appends the text of
     * flagList, which comes from FeatureFlags.toString through string concatenation.
     */
    override fun toString(): String {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val shift = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
        val length = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 30
        val delta = ExpandableListView.getPackedPositionType(0L) + 115
        val out = arrayOfNulls<Any>(1)
        // Passing false skips the reversal step; shift is the sign of the scroll friction, so the
        // rotation runs only when that value is positive.
        decodeText(shift, length, false, "", delta, out)
        val result = (out[0] as String).intern() + flagList + ""
        val i3 = flowIndex + 17
        flowState = i3 % 128
        return result
    }

}
