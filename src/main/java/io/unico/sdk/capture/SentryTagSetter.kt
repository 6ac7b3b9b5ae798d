/*
 * Writes five tags onto SentryOptions, using values from a TagProvider's current tags and a fixed
 * fallback string. Each tag key is built at runtime by log, which mixes char arrays with results
 * of helper methods it resolves by reflection and caches in ReflectionCache.values. The companion
 * init runs initTables, sets the counters and runs resetMasks before its first log call, then
 * stores five keys in lateinit fields. The companion counters are shared by every instance and
 * advanced by init, log and applyTags, and their parity decides whether a division by zero or a
 * NullPointerException is thrown.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.sentry.SentryOptions
import java.lang.reflect.Method

/**
 * Holds the provider whose tags are copied and the string written under the last key; all decoding
 * state lives in the companion and is shared by every instance.
 */
class SentryTagSetter(
    private val provider: TagProvider,
    private val fallback: String,
) {
    companion object {
        /**
         * Read by decodeName, and replaced by initTables; decodeName takes a different start path
         * when it is null.
         */
        private var nameTable: ByteArray? = null
        /**
         * Masked with 0x15 and 0x17 to form decodeName's first argument; initTables sets it to 79,
         * which gives 79 and 0x15 = 5 and 79 and 0x17 = 7.
         */
        private var nameSeed: Int = 0
        /**
         * These three masks are each xored with a fixed 64-bit constant inside log, so resetMasks
         * must run before any decode.
         */
        private var maskInt: Int = 0
        private var maskChar: Char = '\u0000'
        private var maskLong: Long = 0

        // Counters whose parity selects the trap branches below.
        private var decodeMirror: Int = 0
        private var decodeCounter: Int = 0
        private var branchCounter: Int = 0
        private var branchMirror: Int = 0

        /**
         * Assigned once by the init block below; applyTags builds its keys with its own log calls
         * and does not read these fields.
         */
        lateinit var keyStart: String
        lateinit var keyClosedTimeout: String
        lateinit var keyUserClosed: String
        lateinit var keyFaceInference: String
        lateinit var keyError: String

        /**
         * The order matters: the table, the counters and the masks must be set before the first
         * log call reads them.
         */
        init {
            nameSeed = 0
            initTables()
            decodeMirror = 0
            decodeCounter = 1
            branchCounter = 0
            branchMirror = 1
            resetMasks()

            // Each block computes a seed and a xor char from platform helper calls, decodes into a
            // one-slot array and interns the result as a key.
            val startSeed = 790535677 - TextUtils.getOffsetBefore("", 0)
            val startChar = KeyEvent.getDeadChar(0, 0).toChar()
            val startOut = arrayOfNulls<Any>(1)
            log(startSeed, startChar, "", "", "", startOut)
            keyStart = (startOut[0] as String).intern()

            val closedSeed = -1744094202 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            val closedChar = TextUtils.indexOf("", "").toChar()
            val closedOut = arrayOfNulls<Any>(1)
            log(closedSeed, closedChar, "", "", "", closedOut)
            keyClosedTimeout = (closedOut[0] as String).intern()

            val userClosedSeed = View.MeasureSpec.makeMeasureSpec(0, 0)
            val userClosedChar = ((ViewConfiguration.getScrollBarSize() shr 8) + 60524).toChar()
            val userClosedOut = arrayOfNulls<Any>(1)
            log(userClosedSeed, userClosedChar, "", "", "", userClosedOut)
            keyUserClosed = (userClosedOut[0] as String).intern()

            val faceSeed = TextUtils.indexOf("", "", 0) + 1909370333
            val length = PointF.length(0.0f, 0.0f)
            val faceChar = (length.compareTo(0.0f) + 41743).toChar()
            val faceOut = arrayOfNulls<Any>(1)
            log(faceSeed, faceChar, "", "", "", faceOut)
            keyFaceInference = (faceOut[0] as String).intern()

            val errorSeed = TextUtils.indexOf("", "", 0, 0)
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val errorChar = (zoomControlsTimeout.compareTo(0L) + 1611).toChar()
            val errorOut = arrayOfNulls<Any>(1)
            log(errorSeed, errorChar, "", "", "", errorOut)
            keyError = (errorOut[0] as String).intern()

            // With branchCounter at 0, next is 13, which is odd, so branchMirror becomes 13 and no
            // division by zero happens.
            val next = branchCounter + 13
            branchMirror = next % 128
            if (next % 2 == 0) {
                val trap = 88 / 0
            }
        }

        /**
         * Called from init before any log call, because every output char of log is xored with
         * terms derived from these values.
         */
        internal fun resetMasks() {
            maskLong = 2069862362203692587
            maskInt = 1521392344
            maskChar = '\u9ad8'
        }

        /**
         * Sets the table and seed that decodeName and log read when they build method names.
         */
        internal fun initTables() {
            nameTable = byteArrayOf()
            nameSeed = 79
        }

        // Decodes the given char data into out[0], using reflectively looked-up helpers.
        private fun log(i: Int, c: Char, s: String?, s1: String?, s2: String?, out: Array<Any?>) {
            // decodeCounter stays 1 after init, so step is 10, which is even, and the
            // division-by-zero branch is skipped.
            val step = decodeCounter + 9
            decodeMirror = step % 128
            if (step % 2 != 0) {
                val trap = 94 / 0
            }
            val chars: CharArray?
            if (s2 == null) {
                // A null s2 leaves chars null, so the chars!! below throws a NullPointerException.
                chars = null
            } else {
                chars = s2.toCharArray()
                val next = decodeCounter + 123
                decodeMirror = next % 128
            }
            val key = s1?.toCharArray()
            val seedChars = s?.toCharArray()
            val state = CipherState()
            // s, s1 and s2 must all be non-null. s2 needs at least one char for work[0], and s
            // needs at least three for seedWork[2].
            val length = chars!!.size
            val work = CharArray(length)
            val seedLength = seedChars!!.size
            val seedWork = CharArray(seedLength)
            System.arraycopy(chars, 0, work, 0, length)
            System.arraycopy(seedChars, 0, seedWork, 0, seedLength)
            // The caller's char c changes the first working char and the seed i offsets the third
            // seed char, so each call site gets its own output.
            work[0] = (work[0].code xor c.code).toChar()
            seedWork[2] = (seedWork[2].code + i).toChar()
            val keyLength = key!!.size
            val result = CharArray(keyLength)
            state.index = 0
            // One output char is produced per char of s1, so the result has the key's length;
            // state.index is shared with the reflected helpers.
            while (state.index < keyLength) {
                val values: MutableMap<Any?, Any?>
                val intValue: Int
                val intValue1: Int
                try {
                    // Each Method is looked up on the first miss and stored under a fixed int key,
                    // so later iterations and calls skip the class load and the name decode.
                    values = ReflectionCache.values
                    var first = values[-1733323225]
                    if (first == null) {
                        val classSeed = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1767
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = ReflectionCache.loadClass(
                            classSeed,
                            maxVolume.compareTo(0.0f) + 51,
                            (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        // b and s are both 0 here, so decodeName builds a one-char name without
                        // reading the table.
                        decodeName(b, b1.toShort(), b1.toShort(), name)
                        first = cls.getMethod(name[0] as String, Any::class.java)
                        values[-1733323225] = first
                    }
                    // The helper receives the whole CipherState, and its Int result indexes
                    // seedWork and, for the second helper, work.
                    intValue = (first as Method).invoke(null, state) as Int
                    var second = values[351683580]
                    if (second == null) {
                        val classSeed = 1976 - View.MeasureSpec.getMode(0)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val cls = ReflectionCache.loadClass(
                            classSeed,
                            complexToFloat.compareTo(0.0f) + 35,
                            (58426 - globalActionKeyTimeout.compareTo(0L)).toChar()
                        ) as Class<*>
                        // With nameSeed 79, b is 5 and b1 is 0, so the name length is again 2*0+1
                        // = 1.
                        val b = (nameSeed and 0x15).toByte()
                        val b1 = (b - 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toShort(), b1.toShort(), name)
                        second = cls.getMethod(name[0] as String, Any::class.java)
                        values[351683580] = second
                    }
                    intValue1 = (second as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so rethrowing the cause surfaces the helper's own
                    // exception.
                    throw e.cause ?: e
                }
                // index % 4 reads only the first four working chars, so chars needs at least four
                // entries once the key is that long.
                val product = work[state.index % 4].code * 32718
                val seedChar = seedWork[intValue]
                try {
                    var third = values[1203819248]
                    if (third == null) {
                        val cls = ReflectionCache.loadClass(
                            1726 - (KeyEvent.getMaxKeyCode() shr 16),
                            41 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            ((android.os.Process.myPid() shr 22) + 27416).toChar()
                        ) as Class<*>
                        // 79 and 0x17 is 7 and s is 0, so this name also has length 1.
                        val b = (nameSeed and 0x17).toByte()
                        val b1: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toShort(), b1.toShort(), name)
                        // This helper takes the state and two ints and returns nothing, and it
                        // presumably leaves its output in state.result, which is read below.
                        third = cls.getMethod(name[0] as String, Any::class.java, Integer.TYPE, Integer.TYPE)
                        values[1203819248] = third
                    }
                    (third as Method).invoke(null, state, product, seedChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val product2 = work[intValue1].code * 32718
                val seedChar2 = seedWork[intValue]
                val charValue: Char
                try {
                    var fourth = values[-439014654]
                    if (fourth == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.getTrimmedLength("") + 175,
                            View.resolveSize(0, 0) + 36,
                            (TextUtils.indexOf("", '0', 0) + 1).toChar()
                        ) as Class<*>
                        fourth = cls.getMethod("", Integer.TYPE, Integer.TYPE)
                        values[-439014654] = fourth
                    }
                    charValue = (fourth as Method).invoke(null, product2, seedChar2.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The char from the fourth helper and state.result feed back into seedWork and
                // work, so each output char depends on all earlier iterations.
                seedWork[intValue1] = charValue
                work[intValue1] = state.result
                val index = state.index
                val keyChar = key[index]
                // The three mask-derived terms do not change within a call, so each output char is
                // the key char xored with the updated work char and one fixed value.
                val mixed = work[intValue1].code.toLong() xor keyChar.code.toLong() xor (maskLong xor 0x5eeba1885aae9ad8L)
                result[index] = ((maskInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor mixed xor
                    (maskChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            out[0] = String(result)
        }

        // Builds a method name from the byte table into out[0].
        private fun decodeName(b: Byte, s: Short, s1: Short, out: Array<Any?>) {
            // Starts at b + 113 and emits s*2+1 bytes, subtracting successive table bytes from the
            // running value; a negative s gives a negative array size and throws.
            var value = b + 113
            val length = s * 2 + 1
            var source = 4 - s1 * 3
            val table = nameTable
            val bytes = ByteArray(length)
            val last = length - 1
            var position: Int
            if (table == null) {
                // Without a table, the start value is lowered by last and the read position moves
                // forward by one.
                value += -last
                position = 0
                source++
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                val next = position + 1
                // The last byte is written before the table is read again, so a length of 1 never
                // touches the table.
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += -table!![source]
                position = next
                source++
            }
        }
    }

    fun applyTags(options: SentryOptions) {
        // Reads the provider's tags once per call, and every value set below comes from this
        // object, except the last.
        val tags = provider.currentTags()
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val errorSeed = complexToFraction.compareTo(0.0f)
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val errorChar = (1612 - packedPositionForGroup.compareTo(0L)).toChar()
        val errorOut = arrayOfNulls<Any>(1)
        log(errorSeed, errorChar, "", "", "", errorOut)
        val errorKey = (errorOut[0] as String).intern()
        var errorValue: String? = tags.errorTag()
        if (errorValue == null) {
            // On the first call after init branchMirror is 13, so next is 50, which is even, and a
            // null error tag becomes an empty string.
            val next = branchMirror + 37
            branchCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            errorValue = ""
        }
        options.setTag(errorKey, errorValue)

        val maxVolume = AudioTrack.getMaxVolume()
        val faceSeed = maxVolume.compareTo(0.0f) + 1909370332
        val faceChar = (ExpandableListView.getPackedPositionChild(0L) + 41744).toChar()
        val faceOut = arrayOfNulls<Any>(1)
        log(faceSeed, faceChar, "", "", "", faceOut)
        val faceKey = (faceOut[0] as String).intern()
        var faceValue: String? = tags.faceInferenceTag()
        if (faceValue == null) {
            // On the first call branchCounter is 0 or 50, so next is 69 or 119, both odd, and the
            // fallback is taken.
            var counter = branchCounter
            val next = counter + 69
            branchMirror = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            counter += 99
            branchMirror = counter % 128
            faceValue = ""
        }
        options.setTag(faceKey, faceValue)

        val minVolume = AudioTrack.getMinVolume()
        val userClosedSeed = minVolume.compareTo(0.0f)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val userClosedChar = (60525 - zoomControlsTimeout.compareTo(0L)).toChar()
        val userClosedOut = arrayOfNulls<Any>(1)
        log(userClosedSeed, userClosedChar, "", "", "", userClosedOut)
        val userClosedKey = (userClosedOut[0] as String).intern()
        val userClosedValue: String? = tags.userClosedTag()
        // A missing user-closed tag is written as an empty string.
        options.setTag(userClosedKey, userClosedValue ?: "")

        val closedSeed = -1744094202 - TextUtils.getTrimmedLength("")
        val closedChar = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
        val closedOut = arrayOfNulls<Any>(1)
        log(closedSeed, closedChar, "", "", "", closedOut)
        val closedKey = (closedOut[0] as String).intern()
        // The value comes from TagValues.dispatch, given the tags object and its identity hash; a
        // null result is written as an empty string.
        val closedValue = TagValues.dispatch(
            arrayOf<Any?>(tags),
            -142803671,
            142803672,
            System.identityHashCode(tags)
        ) as String?
        options.setTag(closedKey, closedValue ?: "")

        val startSeed = 790535677 - Color.blue(0)
        val startChar = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
        val startOut = arrayOfNulls<Any>(1)
        log(startSeed, startChar, "", "", "", startOut)
        // This key always receives the constructor's fallback string, whatever the provider
        // returns.
        options.setTag((startOut[0] as String).intern(), fallback)
        // Advances the shared counter, which changes the parity the null checks see on the next
        // call.
        val next = branchCounter + 17
        branchMirror = next % 128
    }
}
