/*
 * Maps a language string to an OzLocalizationCode by comparing it with strings that are rebuilt at
 * run time rather than written as literals. The companion's init block resets the shared state and
 * calls initKeys. It then builds four strings with decodeString and publishes them, interned, as
 * static fields. decodeString turns a slice of charTable into text through three methods that it
 * looks up by reflection and keeps in ReflectionCache.values. buildDecodedString produces the
 * names of those methods from keyBytes. toLocalizationCode uses the same decoder on each call and
 * falls back to PT when nothing matches, and every caller shares the companion state.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import java.lang.reflect.Method

class LocalizationCodeMapper {
    companion object {
        /**
         * Byte source read by buildDecodedString after its first byte; init sets it to an empty
         * array before any decoding runs.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        /**
         * Mixed into every output char by the second reflective call in decodeString; initKeys
         * sets it.
         */
        private var longKey: Long = 0L
        /**
         * Source chars for decodeString, indexed from its startIndex; initKeys replaces it before
         * any decode.
         */
        private var charTable: CharArray = CharArray(0)
        /**
         * Receives the last (currentState + offset) % 128 value computed in decodeString.
         */
        private var nextState: Int = 0
        /**
         * Read by decodeString to choose a path; only this declaration and init assign it, so it
         * stays 1.
         */
        private var currentState: Int = 1
        /**
         * Base for the parity checks in init and toLocalizationCode; init sets it to 0 and nothing
         * else here changes it.
         */
        private var counter: Int = 0
        /**
         * Receives (counter + offset) % 128 from init and toLocalizationCode.
         */
        private var lastIndex: Int = 1

        @Deprecated(message = "")
        @JvmField
        var bioListenerName: String

        @Deprecated(message = "")
        @JvmField
        var errorBioName: String

        @Deprecated(message = "")
        @JvmField
        var faceInferenceName: String

        @Deprecated(message = "")
        @JvmField
        var cameraClosedName: String

        /**
         * Runs once, when the companion is first used; the resets above come before initKeys and
         * the decodes that depend on it.
         */
        init {
            this.keySeed = 232
            this.nextState = 0
            this.keyBytes = byteArrayOf()
            this.counter = 0
            this.lastIndex = 1
            this.currentState = 1
            // Must run before every decodeString call, because decoding reads the charTable and
            // longKey set here.
            initKeys()
            val tempBioListenerName: String
            val arr = arrayOfNulls<Any>(1)
            // Each decode writes its string into slot 0 of a one-element array, which is then cast
            // back to String and interned so the field holds the pooled instance.
            decodeString(
                View.MeasureSpec.getMode(0).toChar(),
                15 - View.combineMeasuredStates(0, 0),
                4 - MotionEvent.axisFromString(""),
                arr
            )
            tempBioListenerName = arr[0] as String
            bioListenerName = tempBioListenerName.intern()
            val tempErrorBioName: String
            val complexToFloat = TypedValue.complexToFloat(0)
            val arr1 = arrayOfNulls<Any>(1)
            decodeString(
                ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 63110).toChar(),
                10 - (ViewConfiguration.getPressedStateDuration() shr 16),
                4 - TextUtils.lastIndexOf("", '0', 0),
                arr1
            )
            tempErrorBioName = arr1[0] as String
            errorBioName = tempErrorBioName.intern()
            val tempFaceInferenceName: String
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val arr2 = arrayOfNulls<Any>(1)
            decodeString(
                (42832 - View.resolveSize(0, 0)).toChar(),
                48 - AndroidCharacter.getMirror('0').code,
                5 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                arr2
            )
            tempFaceInferenceName = arr2[0] as String
            faceInferenceName = tempFaceInferenceName.intern()
            val tempCameraClosedName: String
            val arr3 = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                View.MeasureSpec.getMode(0) + 5,
                4 - TextUtils.lastIndexOf("", '0'),
                arr3
            )
            tempCameraClosedName = arr3[0] as String
            cameraClosedName = tempCameraClosedName.intern()
            // With counter at 0, state is 99, which is odd, so no exception is thrown and
            // lastIndex becomes 99.
            val state = this.counter + 99
            this.lastIndex = state % 128
            if (state % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Resolves a language string in two steps. A switch on its hash code narrows the
         * candidates, then equality with a decoded string confirms the match. An input that only
         * shares a hash therefore still falls through to the default.
         */
        @JvmStatic
        fun toLocalizationCode(language: String): OzLocalizationCode {
            // counter stays 0, so state is 101 and odd, the check fails and execution continues
            // with lastIndex at 101.
            val state = counter + 101
            lastIndex = state % 128
            if (state % 2 == 0) {
                language.hashCode()
                throw NullPointerException()
            }
            // Only four hash values are handled; any other input skips the when entirely and
            // returns PT.
            when (language.hashCode()) {
                66092610 -> {
                    val minVolume = AudioTrack.getMinVolume()
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val arr = arrayOfNulls<Any>(1)
                    decodeString(
                        ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 42832).toChar(),
                        Color.blue(0),
                        (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 4,
                        arr
                    )
                    // The comparison string is decoded again on every call, so each matching
                    // lookup repeats the reflective decode.
                    if (language == (arr[0] as String).intern()) {
                        return OzLocalizationCode.EN
                    }
                }
                66241069 -> {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val arr = arrayOfNulls<Any>(1)
                    decodeString(
                        (1 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar(),
                        TextUtils.indexOf("", "", 0) + 15,
                        AndroidCharacter.getMirror('0').code - 43,
                        arr
                    )
                    if (language == (arr[0] as String).intern()) {
                        return OzLocalizationCode.ES
                    }
                }
                // A second hash case also maps to ES, confirmed against its own decoded string.
                66241322 -> {
                    val arr = arrayOfNulls<Any>(1)
                    decodeString(
                        (Color.blue(0) + 63110).toChar(),
                        10 - Color.green(0),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 5,
                        arr
                    )
                    if (language == (arr[0] as String).intern()) {
                        return OzLocalizationCode.ES
                    }
                }
                76429497 -> {
                    val arr = arrayOfNulls<Any>(1)
                    decodeString(
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                        TextUtils.getOffsetAfter("", 0) + 5,
                        (ViewConfiguration.getEdgeSlop() shr 16) + 5,
                        arr
                    )
                    if (language == (arr[0] as String).intern()) {
                        return OzLocalizationCode.PT
                    }
                    // Reached only when this case's equality check fails; it updates lastIndex and
                    // then drops to the same PT default.
                    val next = counter + 81
                    lastIndex = next % 128
                }
            }
            // Default for unmatched input and for hash matches whose equality check fails.
            return OzLocalizationCode.PT
        }

        /**
         * Sets the table and long key that decodeString reads; init calls it before the first
         * decode.
         */
        private fun initKeys() {
            charTable = charArrayOf()
            longKey = 7858171414289658764L
        }

        // Decodes [length] chars of charTable, starting at [startIndex], with [key]; the result goes to out[0].
        private fun decodeString(key: Char, startIndex: Int, length: Int, out: Array<Any?>) {
            // CipherState carries the loop position. Neither loop below increments it directly, so
            // each loop ends only because the third reflective call changes state.position.
            val state = CipherState()
            // Holds one long per output char; the first loop fills it and the second narrows each
            // entry to a char.
            val output = LongArray(length)
            state.position = 0
            while (state.position < length) {
                val index = state.position
                // With currentState fixed at 1, branch is 12, which is even, so the else path that
                // reads charTable[startIndex + index] runs; the other path indexes with an
                // unsigned shift instead.
                val branch = currentState + 11
                nextState = branch % 128
                // Methods are cached under fixed integer keys. The class load and name building
                // happen only when a key has no entry, and later chars reuse the stored Method.
                val values = ReflectionCache.values
                if (branch % 2 != 0) {
                    val charVal = charTable[startIndex ushr index]
                    val mapped = try {
                        // The first call maps the char code to a long through a static method that
                        // takes an int.
                        var method = values[-885876667]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val clazz = ReflectionCache.loadClass(
                                375 - TextUtils.indexOf("", '0'),
                                35 - ImageFormat.getBitsPerPixel(0),
                                ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 31241).toChar()
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            buildDecodedString(0, 0, 0, names)
                            // This name comes from buildDecodedString with count 0, while the
                            // third method's name uses count 1, so the two lookups get different
                            // names.
                            method = clazz.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            values[-885876667] = method
                        }
                        (method as Method).invoke(null, charVal.code) as Long
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper so callers see the invoked method's own
                        // exception; if there is no cause, the original throwable is rethrown.
                        throw e.cause ?: e
                    }
                    // The second call combines the mapped value with the position, longKey and the
                    // caller's key char, so each output depends on where it sits in the string.
                    val term = state.position.toLong()
                    val result = try {
                        var method = values[1900452394]
                        if (method == null) {
                            val clazz = ReflectionCache.loadClass(
                                Color.green(0) + 64,
                                (android.os.Process.myTid() shr 22) + 39,
                                View.MeasureSpec.getMode(0).toChar()
                            ) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            method = clazz.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                            values[1900452394] = method
                        }
                        (method as Method).invoke(null, mapped, term, longKey, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    output[index] = result
                    // The third call receives the state object twice; it is the only step that can
                    // advance state.position.
                    try {
                        var method = values[-895814892]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val clazz = ReflectionCache.loadClass(
                                TextUtils.lastIndexOf("", '0', 0) + 641,
                                KeyEvent.getModifierMetaStateMask().toByte() + 46,
                                (12842 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            buildDecodedString(1, 0, 0, names)
                            method = clazz.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            values[-895814892] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Reads startIndex + index, so startIndex + length must not exceed charTable's
                    // size or the read throws.
                    val charVal = charTable[startIndex + index]
                    val mapped = try {
                        var method = values[-885876667]
                        if (method == null) {
                            val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val clazz = ReflectionCache.loadClass(
                                (KeyEvent.getMaxKeyCode() shr 16) + 376,
                                35 - TextUtils.indexOf("", '0', 0, 0),
                                ((if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 31242).toChar()
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            buildDecodedString(0, 0, 0, names)
                            method = clazz.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            values[-885876667] = method
                        }
                        (method as Method).invoke(null, charVal.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The position is captured before the third call runs, so the term matches the
                    // slot written below.
                    val term = state.position.toLong()
                    val result = try {
                        var method = values[1900452394]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val clazz = ReflectionCache.loadClass(
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 64,
                                -16777177 - Color.rgb(0, 0, 0),
                                (android.os.Process.getGidForName("") + 1).toChar()
                            ) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            method = clazz.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                            values[1900452394] = method
                        }
                        (method as Method).invoke(null, mapped, term, longKey, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Stores the result at the index taken before the third call, so advancing the
                    // position there does not shift where this value lands.
                    output[index] = result
                    // Same cached advance step as the other path, looked up under the same key.
                    try {
                        var method = values[-895814892]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val clazz = ReflectionCache.loadClass(
                                639 - android.os.Process.getGidForName(""),
                                46 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                ((ViewConfiguration.getWindowTouchSlop() shr 8) + 12841).toChar()
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            buildDecodedString(1, 0, 0, names)
                            method = clazz.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            values[-895814892] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass resets the position and converts each long with toInt then toChar,
            // keeping only the low 16 bits.
            val charResult = CharArray(length)
            state.position = 0
            while (state.position < length) {
                val idx = state.position
                charResult[idx] = output[idx].toInt().toChar()
                // The third call must move the position here too, or this loop does not end.
                try {
                    val values = ReflectionCache.values
                    var method = values[-895814892]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 640,
                            View.resolveSize(0, 0) + 45,
                            (12841 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        buildDecodedString(1, 0, 0, names)
                        method = clazz.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // currentState 1 gives branch 40, which is even, so no exception is thrown and the
            // string is delivered through out[0].
            val decodedString = String(charResult)
            val branch = currentState + 39
            nextState = branch % 128
            if (branch % 2 != 0) {
                throw NullPointerException()
            }
            out[0] = decodedString
        }

        /**
         * Builds a short ISO-8859-1 string from bytes derived from count and keyBytes. buf has 1 -
         * indexOffset * 4 entries, so indexOffset 0 gives a single byte.
         */
        private fun buildDecodedString(count: Int, indexOffset: Short, modulus: Short, out: Array<Any?>) {
            // idx is incremented before each read, so the first byte read from source sits at
            // index 4 - modulus * 2.
            var idx = 3 - modulus * 2
            val length = 1 - indexOffset * 4
            val source = keyBytes
            // count fixes the first byte, so different counts give different names even when no
            // source byte is read.
            var value = count * 6 + 98
            val buf = ByteArray(length)
            val last = length - 1
            // A null source turns the first value into last - value instead of value.
            if (source == null) {
                value = -value + last
            }
            var position = 0
            // For a length of 1, last is 0 and the loop returns right after writing the first
            // byte, before any source read.
            while (true) {
                buf[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes the char with the same unsigned value.
                    out[0] = String(buf, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the next source byte, computed as an
                // Int and truncated by toByte.
                idx++
                value = -source!![idx] + value
                position++
            }
        }
    }
}
