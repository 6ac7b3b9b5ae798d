/*
 * Holds a session token, its SdkKeys and an engine type, which Gson fills through the
 * SerializedName field names. The token and keys are read through getters, and toString, equals
 * and hashCode work over all three fields. toString places the fields between labels produced by
 * decodeString. decodeString maps encoded input through a character table whose entries and mask
 * come from methods found by reflection and cached in ReflectionCache.values, and buildString
 * rebuilds the names of those methods from stringTable. Every getter and override also rewrites
 * counters in the companion object, so all instances share and change the same mod-128 state.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class SessionTokenConfig {

    companion object {
        /**
         * Byte source for buildString, read as successive differences starting at index 4 - start
         * * 4.
         */
        private var stringTable: ByteArray? = byteArrayOf()
        private var stringTableKey: Int = 17

        // Counters that only steer the opaque branches below.
        private var tokenCounterA: Int = 0
        private var tokenCounterB: Int = 1
        /**
         * tokenIndexA and tokenIndexB are the pair rewritten by the getters, toString, equals and
         * hashCode; each update keeps them in 0 to 127 through % 128.
         */
        private var tokenIndexA: Int = 0
        private var tokenIndexB: Int = 1

        /**
         * decodeString unmasks a local copy of this table on each call and leaves the field itself
         * unchanged.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * Seed passed to the reflected Int-to-Int method whose result is the mask subtracted from
         * every looked-up table char.
         */
        private var mixKey: Int = 91495507
        /**
         * Pass selectors: decodeString reads encoded bytes when useFirstPass is set, else text
         * chars when useSecondPass is set, else the codes array.
         */
        private var useSecondPass: Boolean = true
        private var useFirstPass: Boolean = true

        // Decodes an encoded text through the character table, unmasking every entry with a value
        // obtained through reflection.
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeString(
            offset: Int,
            text: String?,
            codes: IntArray?,
            encoded: String?
        ): String {
            // Entry updates the shared counters; with tokenCounterB at its initial 1, entryStep is
            // 100 and tokenCounterA becomes 100.
            val entryStep = tokenCounterB + 99
            tokenCounterA = entryStep % 128
            val encodedBytes = (encoded as java.lang.String?)?.getBytes("")
            // text is turned into chars only when present; the second pass needs it non-null
            // because it reads chars!!.
            val chars: CharArray? = if (text != null) {
                val charStep = tokenCounterB + 57
                tokenCounterA = charStep % 128
                if (charStep % 2 != 0) {
                    text.toCharArray()
                    throw NullPointerException()
                }
                text.toCharArray()
            } else {
                null
            }
            // cursor carries index and length between these loops and the reflected step method it
            // is handed to.
            val cursor = CipherState()
            var table = charTable
            if (table != null) {
                val length = table.size
                val unmasked = CharArray(length)
                var index = 0
                // Each entry goes through the same reflected Int-to-Char method; with
                // tokenCounterA at 100, for example, tableStep is 221, odd, so the second branch
                // runs and index advances by one.
                while (index < length) {
                    val tableStep = tokenCounterA + 121
                    tokenCounterB = tableStep % 128
                    if (tableStep % 2 == 0) {
                        val entry = table[index]
                        val value = try {
                            val values = ReflectionCache.values
                            // The method is looked up once and cached under a fixed key, so later
                            // entries and later calls skip the class load and name rebuild.
                            var method: Any? = values[-1704588320]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    1347 - ExpandableListView.getPackedPositionGroup(0L),
                                    36 - (ViewConfiguration.getTouchSlop() shr 8),
                                    (32642 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                buildString(0, 0, 1, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                values[-1704588320] = method
                            }
                            (method as Method).invoke(null, entry.code) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps the callee's exception in
                            // InvocationTargetException; rethrowing the cause surfaces the
                            // original error, or the reflection error itself when there is no
                            // cause.
                            throw e.cause ?: e
                        }
                        unmasked[index] = value
                        index = index ushr 1
                    } else {
                        val entry = table[index]
                        val value = try {
                            val values = ReflectionCache.values
                            var method: Any? = values[-1704588320]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    1346 - TextUtils.lastIndexOf("", '0'),
                                    36 - TextUtils.indexOf("", "", 0),
                                    (32690 - AndroidCharacter.getMirror('0').code).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                buildString(0, 0, 1, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                values[-1704588320] = method
                            }
                            (method as Method).invoke(null, entry.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        unmasked[index] = value
                        index++
                    }
                }
                // Only the local table is replaced; charTable keeps its encoded entries for the
                // next call.
                table = unmasked
            }
            val seed = mixKey
            // The mask comes from a second reflected method applied to mixKey and is subtracted
            // from every table char in all three passes.
            val mask = try {
                val values = ReflectionCache.values
                var method: Any? = values[-1023055513]
                if (method == null) {
                    val classIndex = Drawable.resolveOpacity(0, 0) + 2295
                    val classLength = 41 - ExpandableListView.getPackedPositionChild(0L)
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val cls = ReflectionCache.loadClass(
                        classIndex,
                        classLength,
                        ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 40272).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildString(0, 0, 0, name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    values[-1023055513] = method
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // This loop leaves only through return, so the second and third passes run only when
            // useFirstPass is false.
            if (useFirstPass) {
                val bytes = encodedBytes!!
                cursor.length = bytes.size
                val decoded = CharArray(bytes.size)
                cursor.index = 0
                // The loop never changes cursor.index itself, so it ends only if the reflected
                // method invoked with the cursor moves index up to length.
                while (true) {
                    val position = cursor.index
                    var remaining = cursor.length
                    if (position >= remaining) {
                        return String(decoded)
                    }
                    // Reads from the end: for length 3, positions 0, 1 and 2 take bytes 2, 1 and
                    // 0, each shifted by offset before indexing the table.
                    remaining--
                    decoded[position] = (table!![bytes[remaining - position] + offset].code - mask).toChar()
                    try {
                        val values = ReflectionCache.values
                        var method: Any? = values[1172771494]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (ViewConfiguration.getEdgeSlop() shr 16) + 3176,
                                android.os.Process.getGidForName("") + 53,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[1172771494] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (useSecondPass) {
                val textChars = chars!!
                cursor.length = textChars.size
                val decoded = CharArray(textChars.size)
                cursor.index = 0
                while (true) {
                    val position = cursor.index
                    var remaining = cursor.length
                    if (position >= remaining) {
                        return String(decoded)
                    }
                    // Same reversed walk as the first pass, but over the text chars, with offset
                    // subtracted from the char code instead of added.
                    remaining--
                    decoded[position] = (table!![textChars[remaining - position].code - offset].code - mask).toChar()
                    try {
                        val values = ReflectionCache.values
                        var method: Any? = values[1172771494]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                3176 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                Gravity.getAbsoluteGravity(0, 0) + 52,
                                (TextUtils.lastIndexOf("", '0') + 1).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[1172771494] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Third pass over codes, which must be non-null; here position advances locally, so no
            // reflected step method is involved.
            var position = 0
            cursor.length = codes!!.size
            val decoded = CharArray(codes.size)
            while (true) {
                cursor.index = position
                position = cursor.index
                var remaining = cursor.length
                if (position >= remaining) {
                    break
                }
                val loopStep = tokenCounterB + 113
                tokenCounterA = loopStep % 128
                // codes are read in reverse, with offset subtracted before the table lookup, and
                // then the mask is taken off the char code.
                remaining--
                decoded[position] = (table!![codes[remaining - position] - offset].code - mask).toChar()
                position++
            }
            return String(decoded)
        }

        // Rebuilds a short name from the string table by running differences.
        private fun buildString(count: Byte, start: Int, step: Byte, result: Array<Any?>) {
            // With start 0, reading begins at stringTable index 4.
            var index = 4 - start * 4
            val table = stringTable
            // Output length is count * 3 + 1: one byte for count 0, four for count 1.
            val size = count * 3 + 1
            var delta = 115 - step * 4
            val bytes = ByteArray(size)
            var position: Int
            var value: Int
            // A null table skips the seeded first byte, so value starts from size and the loop
            // writes from position 0.
            if (table == null) {
                position = 0
                value = size
            } else {
                value = delta
                bytes[0] = value.toByte()
                position = 1
                // With size 1 (count 0) the table is never read and the result is a single char.
                if (position != size) {
                    delta = table[index].toInt()
                }
            }
            if (position != size) {
                while (true) {
                    value += -delta
                    index++
                    bytes[position++] = value.toByte()
                    if (position == size) {
                        break
                    }
                    delta = table!![index].toInt()
                }
            }
            // Each byte maps to the char with the same low eight bits.
            result[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
        }
    }

    /**
     * Gson sets these lateinit fields by reflection under the JSON names; reading one before it is
     * set throws UninitializedPropertyAccessException.
     */
    @SerializedName("session_token")
    private lateinit var sessionToken: String

    @SerializedName("keys")
    private lateinit var keys: SdkKeys

    @SerializedName("engine_type")
    private lateinit var engineType: String

    val sessionTokenValue: String
        get() {
            // With tokenIndexA at 0, tokenIndexB is set to 9, then to 5, which is odd, so the
            // token is returned.
            val current = tokenIndexA
            tokenIndexB = (current + 9) % 128
            val value = this.sessionToken
            val nextStep = current + 5
            tokenIndexB = nextStep % 128
            if (nextStep % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    val keysValue: SdkKeys
        get() {
            // With tokenIndexA at 0, tokenIndexB becomes 73 and tokenIndexA becomes 146 % 128 =
            // 18; 146 is even, so the keys are returned.
            tokenIndexB = (tokenIndexA + 73) % 128
            val value = this.keys
            val nextStep = tokenIndexB + 73
            tokenIndexA = nextStep % 128
            if (nextStep % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Joins three decoded labels with the token, the keys' own toString and the engine type, in
     * that order; the labels differ only in the offset passed to decodeString, and intern returns
     * each one's pooled copy.
     */
    override fun toString(): String {
        val text = "${
            decodeString(
                126 - TextUtils.lastIndexOf("", '0'),
                null,
                null,
                ""
            ).intern()
        }${this.sessionToken}${
            decodeString(
                View.MeasureSpec.makeMeasureSpec(0, 0) + 127,
                null,
                null,
                ""
            ).intern()
        }${
            this.keys
        }${
            decodeString(
                (ViewConfiguration.getLongPressTimeout() shr 16) + 127,
                null,
                null,
                ""
            ).intern()
        }${this.engineType}"
        tokenIndexB = (tokenIndexA + 71) % 128
        return text
    }

    /**
     * Equality covers sessionToken, keys and engineType, the same fields hashCode combines, so
     * equal instances hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionTokenConfig) {
            tokenIndexA = (tokenIndexB + 27) % 128
            return false
        }

        if (sessionToken != other.sessionToken) return false
        if (keys != other.keys) {
            tokenIndexA = (tokenIndexB + 57) % 128
            return false
        }
        if (engineType != other.engineType) return false
        // With tokenIndexA at 0, step is 1, which is odd, so fully matching fields return true.
        val step = tokenIndexA + 1
        tokenIndexB = step % 128
        if (step % 2 != 0) {
            return true
        }
        throw NullPointerException()
    }

    override fun hashCode(): Int {
        tokenIndexB = (tokenIndexA + 81) % 128
        // The 31-based fold gives result = 31 * (31 * h(token) + h(keys)) + h(engineType).
        var result = sessionToken.hashCode()
        result = 31 * result + keys.hashCode()
        result = 31 * result + engineType.hashCode()
        // With tokenIndexA at 0, tokenIndexB is 81 and step is 154, which is even, so the hash is
        // returned and tokenIndexA becomes 26.
        val step = tokenIndexB + 73
        tokenIndexA = step % 128
        if (step % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }
}
