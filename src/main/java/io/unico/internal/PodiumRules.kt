/*
 * Holds a podium rule set whose fields Gson fills from the JSON keys named in the annotations. It
 * exposes stages, capture settings and constants, and compares and hashes by all seven fields.
 * toString builds its field labels at call time through the private decode helper. decode maps
 * input codes through a character table, subtracts a key returned by a reflected method and writes
 * the string into a one-slot out array. Reflected methods are looked up once and kept in
 * ReflectionCache under fixed keys, and buildName supplies the name of one of them.
 */
package io.unico.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Every field is lateinit, so the getters, equals, hashCode and toString throw
 * UninitializedPropertyAccessException until deserialization has set each field they touch.
 */
class PodiumRules {
    /**
     * This field, rulesVersion, action and callbacks have no getters; only equals, hashCode and
     * toString read them.
     */
    @SerializedName("podium_version")
    private lateinit var podiumVersion: String

    @SerializedName("rules_version")
    private lateinit var rulesVersion: String

    @SerializedName("action")
    private lateinit var action: String

    /**
     * Constants stay as raw JsonObject entries, so callers must read their members themselves.
     */
    @SerializedName("constants")
    private lateinit var constants: List<JsonObject>

    @SerializedName("callbacks")
    private lateinit var callbacks: List<String>

    @SerializedName("stages")
    private lateinit var stages: StepConfigSet

    @SerializedName("capture")
    private lateinit var capture: List<CaptureSettings>

    fun getStages(): StepConfigSet {
        return stages
    }

    fun getCapture(): List<CaptureSettings> {
        return capture
    }

    fun getConstants(): List<JsonObject> {
        return constants
    }

    /**
     * Identity short-circuits first; a null or non-PodiumRules argument fails the safe cast and
     * falls through to false.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other as? PodiumRules)?.let {
            podiumVersion == it.podiumVersion &&
                rulesVersion == it.rulesVersion &&
                action == it.action &&
                constants == it.constants &&
                callbacks == it.callbacks &&
                stages == it.stages &&
                capture == it.capture
        } ?: false
    }

    /**
     * Folds the seven field hashes with multiplier 31 in field order, wrapping on Int overflow; if
     * every field hashed to 1 the result would be 917087137.
     */
    override fun hashCode(): Int =
        31 * (
            31 * (
                31 * (
                    31 * (
                        31 * (
                            31 * podiumVersion.hashCode() +
                            rulesVersion.hashCode()) +
                        action.hashCode()) +
                    constants.hashCode()) +
                callbacks.hashCode()) +
            stages.hashCode()) +
        capture.hashCode()

    /**
     * Each label is produced by decode with text and codes null and offset computed from a
     * platform call; results are interned.
     */
    override fun toString(): String {
        // Field labels are decoded at runtime
        val podiumOut = arrayOfNulls<Any>(1)
        // Color.blue(0) is 0, so this call passes offset 127.
        decode(null, null, 127 - Color.blue(0), "", podiumOut)
        val podiumLabel = (podiumOut[0] as String).intern()
        val rulesOut = arrayOfNulls<Any>(1)
        decode(null, null, ExpandableListView.getPackedPositionGroup(0L) + 127, "", rulesOut)
        val rulesLabel = (rulesOut[0] as String).intern()
        val actionOut = arrayOfNulls<Any>(1)
        decode(null, null, 128 - java.lang.Long.signum(SystemClock.elapsedRealtimeNanos()), "", actionOut)
        val actionLabel = (actionOut[0] as String).intern()
        val constantsOut = arrayOfNulls<Any>(1)
        decode(null, null, (ViewConfiguration.getPressedStateDuration() shr 16) + 127, "", constantsOut)
        val constantsLabel = (constantsOut[0] as String).intern()
        val callbacksOut = arrayOfNulls<Any>(1)
        // TextUtils.indexOf on an empty string returns -1, so the offset here is also 127.
        decode(null, null, TextUtils.indexOf("", '0', 0) + 128, "", callbacksOut)
        val callbacksLabel = (callbacksOut[0] as String).intern()
        val stagesOut = arrayOfNulls<Any>(1)
        decode(null, null, (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 127, "", stagesOut)
        val stagesLabel = (stagesOut[0] as String).intern()
        val captureOut = arrayOfNulls<Any>(1)
        decode(null, null, Color.argb(0, 0, 0, 0) + 127, "", captureOut)
        val captureLabel = (captureOut[0] as String).intern()
        return podiumLabel + podiumVersion + rulesLabel + rulesVersion + actionLabel + action +
            constantsLabel + constants + callbacksLabel + callbacks + stagesLabel + stages +
            captureLabel + capture + ""
    }

    /**
     * Shared inputs for decode and buildName; none of them change after class initialization.
     */
    companion object {
        /**
         * Supplies the increments buildName adds to its running byte value.
         */
        private val lookupBytes: ByteArray? = byteArrayOf()
        /**
         * useByteInput is checked before this flag, and the byte branch always returns, so it
         * decides which input decode reads.
         */
        private val useCharInput: Boolean = true
        private val useByteInput: Boolean = true
        /**
         * Passed to the reflected method whose Int result is subtracted from every table
         * character.
         */
        private val tableKey: Int = -1725735245
        /**
         * Indexed by the shifted input codes; when non-null, each entry is first passed through a
         * reflected char-to-char method.
         */
        private val charTable: CharArray? = charArrayOf()

        /**
         * Decodes an obfuscated string and stores it in out[0].
         */
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decode(text: String?, codes: IntArray?, offset: Int, encoded: String?, out: Array<Any?>) {
            // Stays null when encoded is null; the byte branch below then fails on bytes!!.
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val chars = text?.toCharArray()
            // Carries index and length so the reflected step call can read and move them.
            val state = CipherState()
            var table = charTable
            if (table != null) {
                val decodedTable = CharArray(table.size)
                for (index in table.indices) {
                    val character = table[index]
                    val decoded = try {
                        // The Method is looked up once and cached under this key; later calls skip
                        // loadClass and getMethod.
                        var method = ReflectionCache.values[1036329534]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                469 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (TextUtils.lastIndexOf("", '0') + 19883).toChar(),
                                31 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.values[1036329534] = method
                        }
                        (method as Method).invoke(null, character.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps thrown exceptions in InvocationTargetException;
                        // rethrowing the cause lets callers see the underlying error.
                        throw e.cause ?: e
                    }
                    decodedTable[index] = decoded
                }
                // Only the local reference is replaced; charTable itself keeps its original
                // contents.
                table = decodedTable
            }
            val key = try {
                var method = ReflectionCache.values[478997819]
                if (method == null) {
                    // These three readings only feed the arguments passed to loadClass.
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    val maxVolume = AudioTrack.getMaxVolume()
                    method = (ReflectionCache.loadClass(
                        java.lang.Long.signum(uptimeMillis) + 32,
                        (java.lang.Long.signum(elapsedCpuTime) - 1).toChar(),
                        (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) + 53
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    ReflectionCache.values[478997819] = method
                }
                (method as Method).invoke(null, tableKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useByteInput) {
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var last = state.length
                    if (index >= last) {
                        out[0] = String(result)
                        return
                    }
                    last--
                    result[index] = (table!![bytes[last - index] + offset].code - key).toChar()
                    // Nothing else in this loop changes state.index, so the loop ends only when
                    // this invoked method moves it to or past state.length.
                    try {
                        var method = ReflectionCache.values[728939344]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 201,
                                (MotionEvent.axisFromString("") + 1).toChar(),
                                Color.argb(0, 0, 0, 0) + 44
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.values[728939344] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Same as the byte branch, except the offset is subtracted from each char code instead
            // of added.
            if (useCharInput) {
                state.length = chars!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var last = state.length
                    if (index >= last) {
                        out[0] = String(result)
                        return
                    }
                    last--
                    result[index] = (table!![chars[last - index].code - offset].code - key).toChar()
                    try {
                        var method = ReflectionCache.values[728939344]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ReflectionCache.loadClass(
                                200 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                44 - ExpandableListView.getPackedPositionType(0L)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.values[728939344] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Here the counter is kept locally and copied into state on each pass, so no reflected
            // step is needed.
            var index = 0
            state.length = codes!!.size
            val result = CharArray(state.length)
            while (true) {
                state.index = index
                index = state.index
                var last = state.length
                if (index >= last) {
                    break
                }
                last--
                result[index] = (table!![codes[last - index] - offset].code - key).toChar()
                index++
            }
            // Reached only after the loop has filled every slot of result.
            out[0] = String(result)
        }

        /**
         * Builds the name of the reflected method from the lookup bytes and stores it in out[0].
         */
        private fun buildName(first: Byte, second: Byte, third: Short, out: Array<Any?>) {
            // With second at 0, as in the only call, length is 1, so the loop stores one byte and
            // returns before reading source.
            val length = 1 - second * 3
            val source = lookupBytes
            var value = 67 - third * 3
            var position = 4 - first * 2
            val result = ByteArray(length)
            var index = 0
            // A null source shifts the start value by position and advances position once.
            if (source == null) {
                value += position
                position++
            }
            while (true) {
                val next = index + 1
                // toByte keeps only the low 8 bits of the running value.
                result[index] = value.toByte()
                if (next == length) {
                    // ISO_8859_1 maps each byte to the char of the same unsigned value, 0 to 255.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value plus the next lookup byte.
                value += source!![position]
                position++
                index = next
            }
        }
    }
}
