/*
 * Holds capture parameters with an optional count, limit and enabled flag, and gives value
 * equality, hashing, a map form and a text form over those four fields. Alongside their results,
 * the members advance two counters, askState and startState. These counters live in the companion,
 * so every instance shares them. Their sums modulo 128 and the parity of those sums decide whether
 * params and toString return or throw. toMap and toString take their keys and labels from
 * decodeString, which builds text from the companion's char table through helper methods found by
 * reflection and cached in ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * The four fields are private, and params exposes only captureParams.
 */
data class CaptureParamsState(
    private val captureParams: CaptureParams?,
    private val count: Int?,
    private val limit: Int?,
    private val enabled: Boolean?
) {

    val params: CaptureParams?
        get() {
            // On a first call askState is 0, so i is 11 (odd) and the value branch runs. next
            // becomes 74 and is stored in askState, and 74 is even, so captureParams is returned.
            // An even i reaches the NullPointerException at the end, and an odd next reaches the
            // ArithmeticException.
            val i = askState + 11
            var next = i % 128
            startState = next
            if (i % 2 != 0) {
                val value = captureParams
                next += 63
                askState = next % 128
                if (next % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return value
            }
            throw NullPointerException()
        }

    /**
     * Fields are compared in the order captureParams, count, limit, enabled, and the first
     * mismatch returns false. Nullable fields compare with ==, so two nulls match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Any argument of another type, null included, returns false after askState is advanced.
        if (other !is CaptureParamsState) {
            val i = startState + 25
            askState = i % 128
            return false
        }
        if (captureParams != other.captureParams) {
            return false
        }
        if (count == other.count) {
            if (limit != other.limit) {
                val i3 = askState + 7
                startState = i3 % 128
                return false
            }
            if (enabled != other.enabled) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * Folds the four field hashes with multiplier 31, where a null field counts as 0. With only
     * count = 2 set, the result is 31*(31*(31*0 + 2) + 0) + 0 = 1922.
     */
    override fun hashCode(): Int {
        var next = (startState + 41) % 128
        askState = next
        val paramsHash: Int
        // The null branches also move the shared counters, but the hash itself never depends on
        // them.
        if (captureParams == null) {
            next += 25
            startState = next % 128
            paramsHash = 0
        } else {
            paramsHash = captureParams.hashCode()
        }
        val countHash: Int
        if (count == null) {
            askState = (startState + 55) % 128
            countHash = 0
        } else {
            countHash = count.hashCode()
        }
        val limitHash: Int
        if (limit == null) {
            val current = startState
            askState = (current + 7) % 128
            askState = (current + 25) % 128
            limitHash = 0
        } else {
            limitHash = limit.hashCode()
        }
        return (31 * ((31 * ((31 * paramsHash) + countHash)) + limitHash)) + (enabled?.hashCode() ?: 0)
    }

    /**
     * Builds a four-entry map in the order captureParams, count, limit, enabled, with each key
     * taken from decodeString. If two decoded keys came out equal, mapOf would keep the later
     * value.
     */
    fun toMap(): Map<String, Any?> {
        val i = startState + 87
        askState = i % 128
        val first = arrayOfNulls<Any>(1)
        // decodeString writes its result into slot 0 of its last argument, and intern returns the
        // pooled instance of that string.
        decodeString("", intArrayOf(), false, first)
        val token = (first[0] as String).intern()
        val paramsMap: Map<String, Any?>?
        if (captureParams == null) {
            paramsMap = null
            val i2 = startState + 39
            askState = i2 % 128
        } else {
            // The parameters are nested as their own map, so the result is a tree rather than a
            // flat map.
            paramsMap = captureParams.toMap()
        }
        val paramsPair = token to paramsMap
        val second = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), false, second)
        val countPair = (second[0] as String).intern() to count
        val third = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, third)
        val limitPair = (third[0] as String).intern() to limit
        val fourth = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), false, fourth)
        val enabledPair = (fourth[0] as String).intern() to enabled
        val tuplePairArr = mapOf<String, Any?>(paramsPair, countPair, limitPair, enabledPair)
        val i4 = startState + 33
        askState = i4 % 128
        return tuplePairArr
    }

    /**
     * Joins four decoded labels with the text of each field, and a null field prints as null.
     */
    override fun toString(): String {
        val first = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, first)
        val paramsLabel = (first[0] as String).intern()
        val paramsText = captureParams.toString()
        val second = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, second)
        val countLabel = (second[0] as String).intern()
        val countText = count.toString()
        val third = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), false, third)
        val limitLabel = (third[0] as String).intern()
        val limitText = limit.toString()
        val fourth = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), false, fourth)
        val log = paramsLabel + paramsText + countLabel + countText + limitLabel + limitText +
                (fourth[0] as String).intern() + enabled + ""
        // startState starts at 1, so a first call gives i = 72, which is even, and the text is
        // returned. An odd sum throws instead.
        val i = startState + 71
        askState = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return log
    }

    /**
     * State shared by all instances: the key bytes read by decodeChunk, the mod-128 counter pairs
     * and the char table that decodeString maps.
     */
    companion object {
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        private var stateA: Int = 0
        private var stateB: Int = 0
        /**
         * Each update takes % 128 of a non-negative sum, so these values stay in 0..127.
         */
        private var askState: Int = 0
        private var startState: Int = 0
        private var chars: CharArray? = null

        /**
         * initKeys runs before chars is set. Every decode reads these fields, so they must be
         * filled before the first decode.
         */
        init {
            initKeys()
            stateA = 0
            stateB = 1
            askState = 0
            startState = 1
            chars = charArrayOf()
        }

        // Builds a method name from the key bytes, one char per byte.
        private fun decodeChunk(count: Byte, start: Byte, base: Short, out: Array<Any?>) {
            // The name length is 1 - 3*count, so count 0 gives one char, written from seed before
            // the loop ever reads source. A negative count gives more chars, each adding the next
            // key byte, starting at index start + 5.
            val source = keyBytes
            var position = start + 4
            var seed = 110 - base
            val size = 1 - count * 3
            val buffer = ByteArray(size)
            var written = 0
            // With no key bytes the seed is offset by position instead. The !! below is reached
            // only when more than one char is requested.
            if (source == null) {
                seed = position + seed
            }
            while (true) {
                position++
                val next = written + 1
                buffer[written] = seed.toByte()
                if (next == size) {
                    out[0] = String(CharArray(size) { (buffer[it].toInt() and 255).toChar() })
                    return
                }
                written = next
                seed += source!![position]
            }
        }

        // Decodes a string from the shared char table: maps each char through reflected
        // helpers, then applies the byte mask, rotation, reversal and shift given in ints.
        private fun decodeString(s: String?, ints: IntArray, isRtl: Boolean, out: Array<Any?>) {
            // ints holds offset, length, shift and rotation, in that order. length chars are
            // copied from the table starting at offset, so that range must lie within chars or
            // arraycopy throws.
            var source: Any? = s
            // When s is given, its bytes choose, per position, which of two helpers decodes that
            // char. A null s skips that stage entirely.
            if (s != null) {
                val i = stateA + 53
                stateB = i % 128
                if (i % 2 == 0) {
                    (s as java.lang.String).getBytes("")
                    throw NullPointerException()
                }
                source = (s as java.lang.String).getBytes("")
            }
            val bytes = source as ByteArray?
            val cursor = CipherState()
            val offset = ints[0]
            val length = ints[1]
            val shift = ints[2]
            val rotation = ints[3]
            var table = chars
            // Each table char passes through a one-argument static method found by reflection. The
            // Method is cached in ReflectionCache.values under a fixed key, so class loading and
            // name building happen only on the first miss.
            if (table != null) {
                val i4 = stateB + 79
                stateA = i4 % 128
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val c = table[index]
                    val converted = try {
                        val values = ReflectionCache.values
                        var method: Any? = values[183929420]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                -16776168 - Color.rgb(0, 0, 0),
                                60 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (Color.argb(0, 0, 0, 0) + 7349).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeChunk(zero, minusOne, (minusOne + 1).toByte().toShort(), nameHolder)
                            method = type.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            values[183929420] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // A reflective call wraps the callee's exception, so the cause is rethrown
                        // when present, and otherwise the Throwable itself.
                        throw e.cause ?: e
                    }
                    mapped[index] = converted
                }
                table = mapped
            }
            var result = CharArray(length)
            System.arraycopy(table, offset, result, 0, length)
            // Each position is decoded from its table char and the char decoded just before it, so
            // every output char depends on all earlier ones. previous starts at NUL.
            if (bytes != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        result = decoded
                        break
                    }
                    val i4 = stateA + 25
                    stateB = i4 % 128
                    // The parity of the counter sum changes which byte value selects the first
                    // helper. On an even sum any non-zero byte selects it; on an odd sum any byte
                    // except 1 does.
                    val useFirst = if (i4 % 2 == 0) bytes[index] != 0.toByte() else bytes[index] != 1.toByte()
                    if (useFirst) {
                        val current = result[index]
                        val converted = try {
                            val values = ReflectionCache.values
                            var method: Any? = values[1583391445]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    2969 - MotionEvent.axisFromString(""),
                                    Color.argb(0, 0, 0, 0) + 43,
                                    ExpandableListView.getPackedPositionType(0L).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeChunk(zero, minusOne, (minusOne + 3).toByte().toShort(), nameHolder)
                                method = type.getMethod(
                                    nameHolder[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                values[1583391445] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = converted
                    } else {
                        val current = result[index]
                        val converted = try {
                            val values = ReflectionCache.values
                            var method: Any? = values[-1886657437]
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val type = ReflectionCache.loadClass(
                                    uptimeMillis.sign + 962,
                                    43 - Color.alpha(0),
                                    Gravity.getAbsoluteGravity(0, 0).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeChunk(zero, minusOne, (-minusOne).toByte().toShort(), nameHolder)
                                method = type.getMethod(
                                    nameHolder[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                values[-1886657437] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = converted
                    }
                    // previous is read before the step call because that call is what moves
                    // cursor.index forward. The loop never increments it itself.
                    previous = decoded[cursor.index]
                    try {
                        val values = ReflectionCache.values
                        var method: Any? = values[-1833498568]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                141 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                TextUtils.indexOf("", '0', 0, 0) + 35,
                                Gravity.getAbsoluteGravity(0, 0).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[-1833498568] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation: for length 5 and rotation 2, split is 3, so abcde becomes
            // cdeab. A rotation larger than length makes split negative, and arraycopy then
            // throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }
            // Copies result back to front into a new array.
            if (isRtl) {
                val i4 = stateB + 51
                stateA = i4 % 128
                val reversed = CharArray(length)
                cursor.index = if (i4 % 2 == 0) 0 else 1
                while (true) {
                    var index = cursor.index
                    if (index >= length) {
                        break
                    }
                    reversed[index] = result[length - index - 1]
                    index++
                    cursor.index = index
                }
                result = reversed
            }
            // Subtracts shift from every char, so with shift 3 the char d becomes a. ints[2] below
            // is the same value as shift.
            if (shift > 0) {
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    if (index >= length) {
                        break
                    }
                    result[index] = result[index] - ints[2]
                    index++
                }
            }
            // The result is handed back through out[0], the same slot-0 convention that
            // decodeChunk uses.
            out[0] = String(result)
        }

        /**
         * Sets keyBytes, which decodeChunk reads. The companion init calls this before anything is
         * decoded.
         */
        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 198
        }
    }
}
