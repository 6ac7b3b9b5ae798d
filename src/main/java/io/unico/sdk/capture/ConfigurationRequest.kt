/*
 * Holds the five values of a configuration request (API key, package name, language, feature list
 * and a mobile-tech string) and exposes them to Gson under the keys in its @SerializedName
 * annotations. Every accessor, as well as equals, hashCode and toString, also steps the shared
 * flagA and flagB counters modulo 128. The text labels in toString and the default mobileTech
 * value are not stored as literals; they are produced at run time by decoders in the companion
 * object. Those decoders read tables that the companion's init block fills first. They reach
 * helper methods through reflection, caching each Method in ReflectionCache.values under a fixed
 * int key so a lookup happens only once per key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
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

/**
 * The constructor is private, so instances can only be made from inside this class. Gson uses the
 * annotation strings, not the property names, as JSON keys, so renaming a property keeps the wire
 * key as written while editing an annotation changes it.
 */
class ConfigurationRequest private constructor(
    @field:SerializedName("apiKey")
    private val apiKey: String,
    @field:SerializedName("packgeName")
    private val packageName: String,
    @field:SerializedName("language")
    private val language: String,
    @field:SerializedName("features")
    private val features: List<String>,
    @field:SerializedName("mobileTech")
    @JvmField
    var mobileTech: String = run {
        /**
         * The table decode's length is 6 minus the sign of this packed position, and its offset is
         * 87 plus View.resolveSize(0, 0), which is 0 for a zero measure spec, giving 87.
         */
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val result = arrayOfNulls<Any>(1)
        /**
         * Runs once per construction unless a caller supplies mobileTech, and it relies on the
         * companion tables already being set, which class initialization guarantees before any
         * instance exists.
         */
        decodeWithTable(6 - packedPosition.compareTo(0L), "", (View.resolveSize(0, 0) + 87).toByte(), result)
        (result[0] as String).intern()
    }
) : JsonPayload {

    // Returns the stored package name unchanged; the surrounding arithmetic only advances the
    // shared flagA and flagB counters.
    fun packageName(): String {
        var state = flagA
        val step = state + 107
        flagB = step % 128
        val value: String
        if (step % 2 == 0) {
            value = packageName
            11 / 0
        } else {
            value = packageName
        }
        state += 47
        flagB = state % 128
        if (state % 2 != 0) {
            return value
        }
        76 / 0
        return value
    }

    // Compares apiKey, packageName, language, features and mobileTech in that order and stops at
    // the first mismatch, using structural equality for the list, so two requests with equal lists
    // in the same order are equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = flagB + 69
            flagA = step % 128
            return true
        }
        if (other !is ConfigurationRequest) {
            val step = flagB + 63
            flagA = step % 128
            return false
        }
        if (apiKey != other.apiKey) {
            val step = flagB + 27
            flagA = step % 128
            return false
        }
        // A differing package name skips the remaining checks and falls through to the final
        // false.
        if (packageName == other.packageName) {
            if (language != other.language) {
                return false
            }
            if (features != other.features) {
                val step = flagB + 37
                flagA = step % 128
                return false
            }
            if (mobileTech == other.mobileTech) {
                return true
            }
        }
        return false
    }

    // Combines the same five fields that equals compares, using the usual multiply-by-31 chain, so
    // equal requests give equal hashes; Int overflow simply wraps and is harmless here.
    override fun hashCode(): Int {
        val step = flagA + 111
        flagB = step % 128
        val result = (((apiKey.hashCode() * 31 + packageName.hashCode()) * 31 + language.hashCode()) * 31 +
            features.hashCode()) * 31 + mobileTech.hashCode()
        val step2 = flagA + 53
        flagB = step2 % 128
        if (step2 % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    // Returns the stored language string; the counter steps do not affect the value.
    fun language(): String {
        val step = flagB + 1
        flagA = step % 128
        val value: String
        if (step % 2 != 0) {
            value = language
            0 / 0
        } else {
            value = language
        }
        return value
    }

    // Returns the held list itself; this method makes no copy, so a caller changing a mutable list
    // would change what equals and hashCode see.
    fun features(): List<String> {
        val step = flagA + 117
        flagB = step % 128
        if (step % 2 != 0) {
            return features
        }
        throw NullPointerException()
    }

    // Returns the stored API key, stepping flagB and then flagA.
    fun apiKey(): String {
        val step = flagA + 125
        var next = step % 128
        flagB = next
        val value: String
        if (step % 2 != 0) {
            value = apiKey
        } else {
            value = apiKey
            63 / 0
        }
        next += 83
        flagA = next % 128
        if (next % 2 == 0) {
            return value
        }
        25 / 0
        return value
    }

    // Builds label-plus-value text for all five fields, decoding each label on every call rather
    // than keeping it in a field; each label is interned, so repeated calls share one String
    // instance per label.
    override fun toString(): String {
        val first = arrayOfNulls<Any>(1)
        // Each decode call passes a key character, a count and a start index drawn from platform
        // calls on fixed inputs, so the label it yields is the same on every call; here
        // Color.alpha(0) is 0, so the key is the character with code 0.
        decodeWithSeed(
            Color.alpha(0).toChar(),
            MotionEvent.axisFromString("") + 29,
            floatSign(PointF.length(0.0f, 0.0f)),
            first
        )
        val apiKeyLabel = (first[0] as String).intern()
        val apiKeyValue = this.apiKey
        val second = arrayOfNulls<Any>(1)
        decodeWithSeed(
            (37059 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
            floatSign(ViewConfiguration.getScrollFriction()) + 13,
            Drawable.resolveOpacity(0, 0) + 28,
            second
        )
        val packageNameLabel = (second[0] as String).intern()
        val packageNameValue = this.packageName
        val third = arrayOfNulls<Any>(1)
        // Color.green(0) is 0, so this label starts at index 42 of encodedChars.
        decodeWithSeed(
            (57112 - floatSign(TypedValue.complexToFloat(0))).toChar(),
            MotionEvent.axisFromString("") + 12,
            Color.green(0) + 42,
            third
        )
        val languageLabel = (third[0] as String).intern()
        val languageValue = language
        val fourth = arrayOfNulls<Any>(1)
        // This label comes from the table decoder instead of the seeded one: makeMeasureSpec(0, 0)
        // is 0, giving a length of 11, and Color.alpha(0) is 0, giving an offset of 104.
        decodeWithTable(
            View.MeasureSpec.makeMeasureSpec(0, 0) + 11,
            "",
            (104 - Color.alpha(0)).toByte(),
            fourth
        )
        val featuresLabel = (fourth[0] as String).intern()
        // List.toString renders the features as a bracketed, comma-separated list, for example
        // "[a, b]".
        val featuresValue = features.toString()
        val fifth = arrayOfNulls<Any>(1)
        // The key depends on the calling thread's id shifted right by 22, and the start index is
        // 53 because Color.green(0) is 0.
        decodeWithSeed(
            ((Process.myTid() shr 22) + 35945).toChar(),
            MotionEvent.axisFromString("") + 14,
            Color.green(0) + 53,
            fifth
        )
        // The pieces are joined in field order, and the trailing empty string adds nothing to the
        // text.
        val text = apiKeyLabel + apiKeyValue + packageNameLabel + packageNameValue + languageLabel +
            languageValue + featuresLabel + featuresValue + (fifth[0] as String).intern() + mobileTech + ""
        val step = flagA + 121
        flagB = step % 128
        return text
    }

    companion object {
        /**
         * Byte deltas that decodeName adds one after another to build a member name; initNameBytes
         * must set it before any reflective lookup runs.
         */
        private var nameBytes: ByteArray? = null
        private var nameBytesKey = 0
        /**
         * Passed through the reflective char mapper to yield the key, which decodeWithTable uses
         * as the grid width for row and column indexing.
         */
        private var tableKey = '\u0000'
        /**
         * Grid read by decodeWithTable at row * key + column, after each entry is passed through
         * the reflective mapper into a local copy.
         */
        private var substitutionTable: CharArray? = null
        /**
         * Supplied together with each character's index and the caller's key to the reflective
         * mixing call in decodeWithSeed.
         */
        private var seed = 0L
        /**
         * Source characters for decodeWithSeed, read from start up to start + count - 1.
         */
        private var encodedChars: CharArray? = null

        // Counters stepped by every decoder; their parity selects the branch taken
        private var decodeCounterA = 0
        private var decodeCounterB = 0

        // Counters stepped by every accessor; their parity selects the branch taken
        private var flagA = 0
        private var flagB = 0

        /**
         * Decoded once in the init block and then kept for the lifetime of the class.
         */
        @JvmField
        var defaultMobileTech: String

        /**
         * The order matters: the name bytes and the tables must be in place before the first
         * decode reads them, and the counters are reset before any decoder steps them.
         */
        init {
            initNameBytes()
            decodeCounterA = 0
            decodeCounterB = 1
            flagA = 0
            flagB = 1
            initTables()
            // A touch slop below 256 shifts down to 0, which makes the length 7.
            val length = (ViewConfiguration.getWindowTouchSlop() shr 8) + 7
            val offset = (Process.getGidForName("") + 88).toByte()
            val result = arrayOfNulls<Any>(1)
            decodeWithTable(length, "", offset, result)
            defaultMobileTech = (result[0] as String).intern()
            val step = flagB + 123
            flagA = step % 128
            if (step % 2 != 0) {
                89 / 0
            }
        }

        /**
         * Sets the table, the table key, the encoded characters and the seed that the two
         * character decoders read.
         */
        private fun initTables() {
            substitutionTable = charArrayOf()
            tableKey = '\u8abd'
            encodedChars = charArrayOf()
            seed = -1803717849431157664L
        }

        /**
         * Sets the byte deltas read by decodeName.
         */
        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameBytesKey = 153
        }

        /**
         * Maps a float to its sign as 1, 0 or -1; NaN fails both comparisons and yields -1.
         */
        private fun floatSign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /** Decodes a string by pair substitution over [substitutionTable]. */
        private fun decodeWithTable(length: Int, encoded: String?, offset: Byte, result: Array<Any?>) {
            // Decodes by mapping the grid, deriving the key, handling a lone trailing character,
            // substituting character pairs by their row and column positions, and finally XOR-ing
            // every character; the result goes into result[0] because the function returns
            // nothing.
            val step = decodeCounterA + 109
            decodeCounterB = step % 128
            if (step % 2 == 0) {
                13 / 0
            }
            // A null encoded string leaves source null, and the !! reads later assume a non-null
            // source whenever a character is read.
            val source = encoded?.toCharArray()
            val state = CipherState()
            // Mapping works on a local copy, so the companion's substitutionTable is never
            // replaced by the mapped version.
            var table = substitutionTable
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val original = table[index]
                    val mappedChar = try {
                        // Lookup pattern shared by every reflective call: read the cache by key,
                        // and on a miss load the class, decode the method name, resolve the Method
                        // and store it, so later calls skip straight to invoke.
                        val values = ReflectionCache.values
                        var method = values[461659303]
                        if (method == null) {
                            val clazz = ReflectionCache.loadClass(
                                2011 - floatSign(AudioTrack.getMinVolume()),
                                43 - Color.argb(0, 0, 0, 0),
                                (Process.myPid() shr 22).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[461659303] = method
                        }
                        (method as Method).invoke(null, original.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps an exception thrown by the invoked method, so the cause
                        // is rethrown to surface the original exception; if there is no cause, the
                        // caught exception itself is rethrown.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                val step2 = decodeCounterB + 115
                decodeCounterA = step2 % 128
                table = mapped
            }
            // The same cached mapper turns tableKey into the key, which serves as the grid width
            // and as the modulus for column shifts.
            val keyChar = try {
                val values = ReflectionCache.values
                var method = values[461659303]
                if (method == null) {
                    val clazz = ReflectionCache.loadClass(
                        2011 - View.MeasureSpec.getMode(0),
                        TextUtils.getOffsetAfter("", 0) + 43,
                        Gravity.getAbsoluteGravity(0, 0).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, name)
                    method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    values[461659303] = method
                }
                (method as Method).invoke(null, tableKey.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val key = keyChar.code
            val out = CharArray(length)
            val limit: Int
            // For an odd length the last character is decoded alone by subtracting the offset, and
            // only the even-length prefix is handled in pairs; for example, length 7 gives a limit
            // of 6, pairs 0–1, 2–3 and 4–5, and a lone character at 6.
            if (length % 2 != 0) {
                limit = length - 1
                out[limit] = (source!![limit].code - offset).toChar()
            } else {
                limit = length
            }
            // Pair processing runs only when at least one full pair exists.
            if (limit > 1) {
                state.position = 0
                while (true) {
                    var position = state.position
                    if (position >= limit) {
                        break
                    }
                    val pairStep = decodeCounterA + 25
                    decodeCounterB = pairStep % 128
                    // Each step reads the character at position and the one after it as a pair.
                    state.firstChar = source!![position]
                    if (pairStep % 2 == 0) {
                        state.secondChar = source[position % 1]
                    } else {
                        state.secondChar = source[position + 1]
                    }
                    // Two equal characters are not substituted; each one just has the offset
                    // subtracted.
                    if (state.firstChar != state.secondChar) {
                        val values = ReflectionCache.values
                        // The branches below read row and column fields of state that nothing
                        // shown here sets before this call, so their values come from this
                        // reflective call; its int result is then compared with secondColumn.
                        val column = try {
                            val args = arrayOf<Any?>(
                                state, state, key, state, state, key, state, state, key, state, state, key, state
                            )
                            var method = values[-597457912]
                            if (method == null) {
                                val clazz = ReflectionCache.loadClass(
                                    ViewConfiguration.getFadingEdgeLength() shr 16,
                                    30 - TextUtils.indexOf("", '0', 0),
                                    TextUtils.getCapsMode("", 0, 0).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = clazz.getMethod("", *types)
                                values[-597457912] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Matching column case: the first character's grid index comes from a
                        // second reflective call, while the second character's index is computed
                        // directly.
                        if (column == secondColumn) {
                            val step3 = decodeCounterA + 9
                            decodeCounterB = step3 % 128
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, key, key, state, state, key, key, state, key, state
                                )
                                var method = values[-1904893869]
                                if (method == null) {
                                    val clazz = ReflectionCache.loadClass(
                                        floatSign(AudioTrack.getMaxVolume()) + 174,
                                        TextUtils.lastIndexOf("", '0') + 37,
                                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                        Any::class.java, intType, intType, Any::class.java, intType, Any::class.java
                                    )
                                    method = clazz.getMethod("", *types)
                                    values[-1904893869] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // A grid index is row * key + column; for example, key 5, row 2 and
                            // column 3 give index 13.
                            val secondIndex = state.secondRow * key + state.secondColumn
                            val pairPosition = state.position
                            out[pairPosition] = table!![firstIndex]
                            out[pairPosition + 1] = table[secondIndex]
                            val step4 = decodeCounterA + 101
                            decodeCounterB = step4 % 128
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same-row case: both columns move back one step with wraparound, and
                            // adding key - 1 before the modulo keeps the result non-negative, so
                            // with key 5 column 0 becomes (0 + 4) % 5 = 4.
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + key - 1) % key
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + key - 1) % key
                                val shiftedSecondColumn = state.secondColumn
                                val pairPosition = state.position
                                out[pairPosition] = table!![firstRow * key + firstColumn]
                                out[pairPosition + 1] = table[secondRow * key + shiftedSecondColumn]
                            } else {
                                // Different row and column: each character takes the other
                                // character's column while keeping its own row.
                                val secondIndex = secondRow * key + state.firstColumn
                                val pairPosition = state.position
                                out[pairPosition] = table!![firstRow * key + secondColumn]
                                out[pairPosition + 1] = table[secondIndex]
                            }
                        }
                    } else {
                        // With an offset of 87, an input code of 97 becomes 10; both characters of
                        // the pair are written in place.
                        out[position] = (state.firstChar.code - offset).toChar()
                        position++
                        out[position] = (state.secondChar.code - offset).toChar()
                    }
                    // Advances to the next pair whichever branch was taken.
                    state.position += 2
                }
            }
            val step5 = decodeCounterA + 49
            decodeCounterB = step5 % 128
            // The XOR with the fixed mask is applied to every output character, including the lone
            // trailer and any unsubstituted pairs.
            for (index in 0 until length) {
                out[index] = (out[index].code xor 0x359a).toChar()
            }
            result[0] = String(out)
        }

        /** Decodes [count] characters of [encodedChars] starting at [start] using [seed] and [key]. */
        private fun decodeWithSeed(key: Char, count: Int, start: Int, result: Array<Any?>) {
            // Works in two passes over count characters: the first maps each encoded character to
            // a Long and mixes it with its index, the seed and the key through reflective calls,
            // and the second truncates each Long to a character.
            val state = CipherState()
            val decoded = LongArray(count)
            state.position = 0
            // Nothing in this loop body changes state.position except the reflective call made
            // with state, so that call is what moves the loop forward and ends it.
            while (state.position < count) {
                val position = state.position
                val step = decodeCounterA + 33
                decodeCounterB = step % 128
                val oddStep = step % 2 != 0
                val encoded = encodedChars!![start + position]
                val values = ReflectionCache.values
                val mappedValue = try {
                    var method = values[-885876667]
                    if (method == null) {
                        // The class arguments differ by counter parity, but once a Method is
                        // stored under this key, every later call reuses it whatever the parity.
                        val clazz = if (oddStep) {
                            ReflectionCache.loadClass(
                                376 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                (ViewConfiguration.getTouchSlop() shr 8) + 36,
                                (ExpandableListView.getPackedPositionGroup(0L) + 31242).toChar()
                            ) as Class<*>
                        } else {
                            ReflectionCache.loadClass(
                                376 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 36,
                                ((KeyEvent.getMaxKeyCode() shr 16) + 31242).toChar()
                            ) as Class<*>
                        }
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[-885876667] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The character's index is passed as a Long together with the current seed and the
                // key's char code.
                val index = state.position.toLong()
                val currentSeed = seed
                val mixed = try {
                    val args = arrayOf<Any?>(mappedValue, index, currentSeed, key.code)
                    var method = values[1900452394]
                    if (method == null) {
                        val clazz = if (oddStep) {
                            val first = (ViewConfiguration.getTouchSlop() shr 8) + 64
                            val second = 39 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                            ReflectionCache.loadClass(
                                first,
                                second,
                                (1 - floatSign(ViewConfiguration.getScrollFriction())).toChar()
                            ) as Class<*>
                        } else {
                            ReflectionCache.loadClass(
                                64 - TextUtils.indexOf("", ""),
                                ExpandableListView.getPackedPositionGroup(0L) + 39,
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                            ) as Class<*>
                        }
                        val longType = Long::class.javaPrimitiveType
                        val types = arrayOf<Class<*>?>(longType, longType, longType, Int::class.javaPrimitiveType)
                        method = clazz.getMethod("", *types)
                        values[1900452394] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[position] = mixed
                try {
                    // The same cache key is used in the second pass, so this Method is resolved at
                    // most once across both loops.
                    var method = values[-895814892]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val clazz = if (oddStep) {
                            ReflectionCache.loadClass(
                                floatSign(scrollFriction) + 639,
                                45 - (ViewConfiguration.getTouchSlop() shr 8),
                                ((ViewConfiguration.getEdgeSlop() shr 16) + 12841).toChar()
                            ) as Class<*>
                        } else {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            ReflectionCache.loadClass(
                                floatSign(scrollFriction) + 639,
                                globalActionKeyTimeout.compareTo(0L) + 44,
                                (ExpandableListView.getPackedPositionChild(0L) + 12842).toChar()
                            ) as Class<*>
                        }
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 3, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Each Long is cut to its low 16 bits by toInt().toChar(); for example, 0x10041
            // becomes the character with code 0x41.
            val chars = CharArray(count)
            state.position = 0
            while (true) {
                val position = state.position
                if (position >= count) {
                    // When the whole count has been converted, the characters become the result
                    // string.
                    val text = String(chars)
                    val step = decodeCounterB + 95
                    decodeCounterA = step % 128
                    if (step % 2 == 0) {
                        result[0] = text
                        return
                    }
                    throw NullPointerException()
                }
                val step = decodeCounterA + 123
                decodeCounterB = step % 128
                val evenStep = step % 2 == 0
                chars[position] = decoded[position].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values[-895814892]
                    if (method == null) {
                        val clazz = if (evenStep) {
                            val first = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 640
                            val second = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 45
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            ReflectionCache.loadClass(
                                first,
                                second,
                                (threadTime.compareTo(-1L) + 12840).toChar()
                            ) as Class<*>
                        } else {
                            ReflectionCache.loadClass(
                                floatSign(PointF.length(0.0f, 0.0f)) + 640,
                                Color.blue(0) + 45,
                                (12841 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                            ) as Class<*>
                        }
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 3, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                if (evenStep) {
                    throw NullPointerException()
                }
            }
        }

        /** Builds a reflective member name from [nameBytes]. */
        private fun decodeName(first: Byte, count: Short, last: Byte, result: Array<Any?>) {
            // Builds size = count * 3 + 1 bytes: it writes value, moves index forward, adds the
            // next delta from bytes to value, and repeats until size bytes have been written.
            val bytes = nameBytes
            var index = 3 - first * 4
            var value = last * 2 + 98
            val size = count * 3 + 1
            val out = ByteArray(size)
            var position = 0
            // Without bytes, value is shifted by the starting index; the loop still reads bytes
            // once more than one byte is needed.
            if (bytes == null) {
                value = index + value
            }
            while (true) {
                // With count 0, size is 1, so one byte equal to last * 2 + 98 is written (for
                // example, last 2 gives 102) and the function returns before reading any delta.
                val next = position + 1
                out[position] = value.toByte()
                index++
                if (next == size) {
                    // Same as the String(bytes, hibyte = 0) constructor
                    result[0] = String(CharArray(size) { (out[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Deltas are signed bytes, so a negative entry lowers value before the next byte
                // is truncated and stored.
                value += bytes!![index]
                position = next
            }
        }
    }
}
