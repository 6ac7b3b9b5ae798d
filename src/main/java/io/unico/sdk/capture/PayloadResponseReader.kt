/*
 * Turns an arbitrary object into a pair of value holders. It serialises the object with Gson,
 * passes the JSON as a Payload through the injected PayloadProcessor and parses the returned text
 * as a JSONObject. read takes four string fields from that object using key names rebuilt at call
 * time by decode, then groups them into PrimaryValues and SecondaryValues. decode depends on
 * companion state that the init block sets first (the method name table, the integer keys and the
 * flow counters), and it resolves helper methods reflectively through ReflectionCache, caching
 * each Method under a fixed slot so later calls skip the lookup. The init block also builds four
 * keys once into the KEY_ constants.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import org.json.JSONObject
import java.lang.reflect.Method

/**
 * The instance holds only the processor, and all decoding state lives in the companion object, so
 * every instance shares it.
 */
class PayloadResponseReader(private val processor: PayloadProcessor) {
    /**
     * Returns PrimaryValues(backId, pageName) paired with SecondaryValues(event, screenWithError);
     * getString throws JSONException when a key is missing, so a response lacking any of the four
     * fields fails the whole call instead of yielding defaults.
     */
    fun read(value: Any): Pair<PrimaryValues, SecondaryValues> {
        // The text actually parsed is the processor's output, not the Gson serialisation of value,
        // which only serves as the processor's input.
        val jsonResponse = JSONObject(processor.process(Payload(Gson().toJson(value))) ?: "")
        // Each key comes from a run block that forms five integer parameters from a literal
        // adjusted by a platform call's result, lets decode write the string into a one-slot
        // array, and interns it; the keys are recomputed on every read call rather than taken from
        // the KEY_ constants.
        val backId = jsonResponse.getString(
            run {
                val xorKey = (86 - (ViewConfiguration.getEdgeSlop() shr 16)).toByte()
                val shift = (-55 - (ViewConfiguration.getLongPressTimeout() shr 16)).toShort()
                val seed = (ViewConfiguration.getEdgeSlop() shr 16) - 2126574812
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                // The comparison chain reduces packedPosition to -1, 0 or 1 by its sign, so offset
                // can only be the literal plus one of those three values.
                val offset = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1345528209
                val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                val lengthSeed = -23 - (if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1)
                // decode returns nothing; it writes its string into result[0], which the cast
                // below then reads.
                val result = arrayOfNulls<Any>(1)
                decode(
                    xorKey = xorKey,
                    shift = shift,
                    seed = seed,
                    offset = offset,
                    lengthSeed = lengthSeed,
                    out = result
                )
                (result[0] as String).intern()
            }
        )
        // pageName is read the same way and becomes the second PrimaryValues field.
        val pageName = jsonResponse.getString(
            run {
                val xorKey = (-129 - TextUtils.lastIndexOf("", '0', 0)).toByte()
                val shift = (AndroidCharacter.getMirror('0').code + 65).toShort()
                val uptime = SystemClock.uptimeMillis()
                val seed = -2126574810 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                val offset = 1345528215 - Process.getGidForName("")
                val lengthSeed = -23 - KeyEvent.getDeadChar(0, 0)
                val result = arrayOfNulls<Any>(1)
                decode(
                    xorKey = xorKey,
                    shift = shift,
                    seed = seed,
                    offset = offset,
                    lengthSeed = lengthSeed,
                    out = result
                )
                (result[0] as String).intern()
            }
        )

        // event and screenWithError become the two SecondaryValues fields, in that order.
        val event = jsonResponse.getString(
            run {
                val xorKey = (92 - MotionEvent.axisFromString("")).toByte()
                val shift = (AndroidCharacter.getMirror('0').code - 39).toShort()
                val seed = Color.green(0) - 2126574796
                val offset = TextUtils.indexOf("", '0', 0) + 1345528226
                val length = PointF.length(0.0f, 0.0f)
                val lengthSeed = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) - 22
                val result = arrayOfNulls<Any>(1)
                decode(
                    xorKey = xorKey,
                    shift = shift,
                    seed = seed,
                    offset = offset,
                    lengthSeed = lengthSeed,
                    out = result
                )
                (result[0] as String).intern()
            }
        )

        val screenWithError = jsonResponse.getString(
            run {
                val xorKey = (60 - (ViewConfiguration.getTapTimeout() shr 16)).toByte()
                val shift = (KeyEvent.keyCodeFromString("") + 18).toShort()
                val seed = (ViewConfiguration.getEdgeSlop() shr 16) - 2126574796
                val offset = 1345528235 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                val cpuTime = Process.getElapsedCpuTime()
                val lengthSeed = (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) - 24
                val result = arrayOfNulls<Any>(1)
                decode(
                    xorKey = xorKey,
                    shift = shift,
                    seed = seed,
                    offset = offset,
                    lengthSeed = lengthSeed,
                    out = result
                )
                (result[0] as String).intern()
            }
        )
        // The order of constructor arguments matches the order of reads, so swapping them would
        // mislabel the fields.
        val focus = PrimaryValues(backId, pageName)
        val error = SecondaryValues(event, screenWithError)
        return focus to error
    }

    companion object {
        /**
         * Stored values and keys are XORed with MASK before use, and XOR with the same constant
         * undoes itself, so (x xor MASK) xor MASK equals x.
         */
        private const val MASK = -0x40e70c3738ccdda6L

        /**
         * Byte table and starting seed read by methodName, set by initMethodNameTable before any
         * decode call in init.
         */
        private var methodNameTable: ByteArray? = null
        private var methodNameSeed = 0
        /**
         * offsetKey, seedKey and indexKey are set by initKeys and passed to the reflective helpers
         * or added, after unmasking, to index arithmetic in decode.
         */
        private var offsetKey = 0
        private var seedKey = 0
        /**
         * Short-valued counterpart of encodedBytes, which decode reads only in the branches taken
         * when encodedBytes is null.
         */
        private var encodedChars: ShortArray? = null
        /**
         * Byte table that decode transforms and reads lengths and characters from when it is
         * non-null; initKeys assigns it.
         */
        private var encodedBytes: ByteArray? = null
        private var indexKey = 0
        /**
         * Counters that decode advances modulo 128, whose parity picks a branch in its loops; as
         * shared companion vars they carry over between calls and have no synchronisation.
         */
        private var flowIndex = 0
        private var flowStep = 0
        /**
         * Counters used the same way by the parity check at the end of the init block.
         */
        private var initIndex = 0
        private var initStep = 0

        // JSON keys, decoded when the class is loaded
        @JvmField
        val KEY_SECONDARY_SECOND: String

        @JvmField
        val KEY_SECONDARY_FIRST: String

        @JvmField
        val KEY_PRIMARY_SECOND: String

        @JvmField
        val KEY_PRIMARY_FIRST: String

        /**
         * Order matters: the name table, flow counters and keys must be set before the first
         * decode call, because decode reads methodNameTable (via methodName), offsetKey, indexKey,
         * seedKey and encodedBytes.
         */
        init {
            initMethodNameTable()
            flowIndex = 0
            flowStep = 1
            initIndex = 0
            initStep = 1
            initKeys()
            // Each constant is built once at class load and interned, so later reads of these
            // fields cost nothing.
            KEY_SECONDARY_SECOND = run {
                val xorKey = (60 - Color.red(0)).toByte()
                val shift = (18 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toShort()
                val seed = -2126574797 - TextUtils.lastIndexOf("", '0', 0)
                val offset = 1345528235 - TextUtils.getTrimmedLength("")
                val lengthSeed = ExpandableListView.getPackedPositionType(0L) - 23
                val result = arrayOfNulls<Any>(1)
                decode(xorKey, shift, seed, offset, lengthSeed, result)
                (result[0] as String).intern()
            }
            KEY_SECONDARY_FIRST = run {
                val maxVolume = AudioTrack.getMaxVolume()
                val xorKey = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 92).toByte()
                val shift = (TextUtils.lastIndexOf("", '0', 0, 0) + 10).toShort()
                val seed = View.getDefaultSize(0, 0) - 2126574796
                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                val offset = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1345528225
                val length = PointF.length(0.0f, 0.0f)
                val lengthSeed = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) - 22
                val result = arrayOfNulls<Any>(1)
                decode(xorKey, shift, seed, offset, lengthSeed, result)
                (result[0] as String).intern()
            }
            KEY_PRIMARY_SECOND = run {
                val xorKey = (-128 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toByte()
                val shift = (113 - TextUtils.indexOf("", "")).toShort()
                val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                val seed = -2126574810 - (if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1)
                val offset = 1345528216 - View.combineMeasuredStates(0, 0)
                val lengthSeed = -23 - View.MeasureSpec.getSize(0)
                val result = arrayOfNulls<Any>(1)
                decode(xorKey, shift, seed, offset, lengthSeed, result)
                (result[0] as String).intern()
            }
            KEY_PRIMARY_FIRST = run {
                val xorKey = (86 - ExpandableListView.getPackedPositionType(0L)).toByte()
                val shift = (-55 - KeyEvent.getDeadChar(0, 0)).toShort()
                val seed = -2126574812 - TextUtils.getOffsetAfter("", 0)
                val offset = (ViewConfiguration.getLongPressTimeout() shr 16) + 1345528208
                val lengthSeed = -24 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                val result = arrayOfNulls<Any>(1)
                decode(xorKey, shift, seed, offset, lengthSeed, result)
                (result[0] as String).intern()
            }
            // initStep is 1 here, so step is 4, initIndex becomes 4 and the even parity means the
            // throw is not reached.
            val step = initStep + 3
            initIndex = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Called from init before any decode; resets the three integer keys and the byte table
         * together so decode never sees a partial set.
         */
        internal fun initKeys() {
            indexKey = 1761606698
            offsetKey = -952950149
            seedKey = -1175202022
            encodedBytes = byteArrayOf()
        }

        /**
         * Sets the table and seed that methodName reads when it builds reflective method names.
         */
        internal fun initMethodNameTable() {
            methodNameTable = byteArrayOf()
            methodNameSeed = 156
        }

        // Rebuilds an encoded string; helper methods are resolved reflectively and cached
        private fun decode(xorKey: Byte, shift: Short, seed: Int, offset: Int, lengthSeed: Int, out: Array<Any?>) {
            // state carries the cursor (index), the loop count and the current and previous
            // characters between the reflective helper call and the character loop below.
            val state = CipherState()
            val builder = StringBuilder()
            val currentOffsetKey = offsetKey
            // The initial length comes from a static two-int method found reflectively and called
            // with lengthSeed and offsetKey; the Method is cached in slot 210189728, which the
            // index lookup further down also uses.
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = currentOffsetKey
                args[0] = lengthSeed
                val values = ReflectionCache.values
                var method = values[210189728]
                if (method == null) {
                    val target = ReflectionCache.loadClass(
                        103 - (KeyEvent.getMaxKeyCode() shr 16),
                        38 - Color.red(0),
                        Drawable.resolveOpacity(0, 0).toChar()
                    ) as Class<*>
                    method = target.getMethod("", Int::class.java, Int::class.java)
                    values[210189728] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Unwraps the reflection wrapper so the helper's own exception reaches the caller,
                // while an exception without a cause is rethrown unchanged.
                throw e.cause ?: e
            }

            // A length of -1 means the real length must be read from the encoded tables instead.
            val fromTable = length == -1
            if (fromTable) {
                var table = encodedBytes
                if (table != null) {
                    // Builds a copy of encodedBytes by passing each byte through a reflective
                    // single-int helper; the counter's parity picks the branch, and both branches
                    // resolve the same cached slot -1125455567.
                    val step = flowIndex + 111
                    flowStep = step % 128
                    val size = table.size
                    val decoded = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        val loopStep = flowStep + 11
                        flowIndex = loopStep % 128
                        if (loopStep % 2 != 0) {
                            val value = table[i]
                            val byteValue = try {
                                val args = arrayOf<Any?>(value.toInt())
                                val values = ReflectionCache.values
                                var method = values[-1125455567]
                                if (method == null) {
                                    val classId = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1819
                                    val complexValue = TypedValue.complexToFloat(0)
                                    val target = ReflectionCache.loadClass(
                                        classId,
                                        33 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
                                        TextUtils.getCapsMode("", 0, 0).toChar()
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = (first + 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    methodName(first, second, (second - 1).toByte().toInt(), name)
                                    // The helper's name is assembled by methodName from the name
                                    // table, not given as a literal.
                                    method = target.getMethod(name[0] as String, Int::class.java)
                                    values[-1125455567] = method
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[i] = byteValue
                            i /= 1
                        } else {
                            val value = table[i]
                            val byteValue = try {
                                val args = arrayOf<Any?>(value.toInt())
                                val values = ReflectionCache.values
                                var method = values[-1125455567]
                                if (method == null) {
                                    val target = ReflectionCache.loadClass(
                                        1819 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                        33 - View.MeasureSpec.getSize(0),
                                        (Process.myPid() shr 22).toChar()
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = (first + 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    methodName(first, second, (second - 1).toByte().toInt(), name)
                                    method = target.getMethod(name[0] as String, Int::class.java)
                                    values[-1125455567] = method
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[i] = byteValue
                            i++
                        }
                    }
                    // table now refers to the transformed copy; encodedBytes itself is unchanged,
                    // and the length below is read from encodedBytes, not from this copy.
                    table = decoded
                }
                if (table != null) {
                    val source = encodedBytes
                    val currentIndexKey = indexKey
                    // The read position comes from the same cached two-int helper, called this
                    // time with offset and indexKey.
                    val index = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = currentIndexKey
                        args[0] = offset
                        val values = ReflectionCache.values
                        var method = values[210189728]
                        if (method == null) {
                            val target = ReflectionCache.loadClass(
                                Color.rgb(0, 0, 0) + 16777319,
                                38 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                            ) as Class<*>
                            method = target.getMethod("", Int::class.java, Int::class.java)
                            values[210189728] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The length is one unmasked byte of encodedBytes plus the unmasked offsetKey,
                    // truncated back to a signed byte, so it lies in -128..127 and can be zero or
                    // negative.
                    length = ((source!![index].toLong() xor MASK).toInt().toByte() +
                            (offsetKey.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    // Same derivation from encodedChars at offset plus the unmasked indexKey, with
                    // the sum truncated to a 16-bit short instead of a byte.
                    length = ((encodedChars!![offset + (indexKey.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (offsetKey.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips all appending, and out[0] receives the builder's
            // contents with no characters added.
            if (length > 0) {
                // Sets the cursor from offset, length and the unmasked indexKey, plus one in the
                // table case; the loop below moves it downward with state.index--, one step per
                // character after the first.
                state.index = offset + length - 2 + (indexKey.toLong() xor MASK).toInt() + (if (fromTable) 1 else 0)
                val currentSeedKey = seedKey
                // The first character comes from a reflective four-argument helper given state,
                // seed, seedKey and builder; after the call, state.current is appended to the
                // StringBuilder the helper returns.
                val appended = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = currentSeedKey
                    args[1] = seed
                    args[0] = state
                    val values = ReflectionCache.values
                    var method = values[1462324301]
                    if (method == null) {
                        val classId = 2856 - View.combineMeasuredStates(0, 0)
                        val elapsed = SystemClock.elapsedRealtime()
                        val target = ReflectionCache.loadClass(
                            classId,
                            39 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                            (TextUtils.getCapsMode("", 0, 0) + 63891).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        methodName(first, second, second.toInt(), name)
                        method = target.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.java,
                            Int::class.java,
                            Any::class.java
                        )
                        values[1462324301] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                // previous starts the running sum that every following character builds on.
                state.previous = state.current
                // A masked copy of encodedBytes is built here, but the loop below still reads
                // encodedBytes directly, so the copy only decides hasTable by being non-null.
                var table = encodedBytes
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        val step = flowStep + 105
                        flowIndex = step % 128
                        if (step % 2 == 0) {
                            decoded[i] = (table[i].toLong() xor MASK).toInt().toByte()
                            i++
                            continue
                        }
                        decoded[i] = (table[i] * -4676720169363234214L).toInt().toByte()
                        i += 0
                    }
                    table = decoded
                }
                val hasTable = table != null
                var position = 1
                // Positions 1 to length-1 each add one character, so together with the first
                // character the output has length characters; for example, length 3 runs the body
                // for positions 1 and 2.
                while (true) {
                    state.count = position
                    if (state.count >= length) {
                        break
                    }
                    if (hasTable) {
                        val step = flowStep + 43
                        flowIndex = step % 128
                        val value = (encodedBytes!![state.index--].toLong() xor MASK).toInt().toByte()
                        // Each character is the previous character's code plus (stored value plus
                        // shift, truncated to a byte) XORed with xorKey, so a change at one
                        // position carries into every later character.
                        state.current =
                            (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        // The encodedChars variant truncates the sum to 16 bits instead of 8
                        // before the XOR.
                        val value = (encodedChars!![state.index--].toLong() xor MASK).toInt().toShort()
                        state.current =
                            (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    position = state.count + 1
                }
            }
            // The result goes out through out[0] because the function itself returns Unit.
            out[0] = builder.toString()
        }

        // Builds a reflective method name from the name table
        private fun methodName(first: Byte, second: Byte, count: Int, out: Array<Any?>) {
            // The start index depends on first and the start value on second, and the output is
            // count*4+1 bytes long.
            var index = 3 - first * 2
            val size = count * 4 + 1
            val table = methodNameTable
            var value = 69 - second * 3
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            if (table == null) {
                value += last
                position = -1
            }
            // Each pass stores the current value and then adds the next table entry, so byte k is
            // the start value plus table entries start+1 through start+k, each stored truncated to
            // a byte; the loop returns once the last slot is written.
            while (true) {
                position++
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    // ISO-8859-1 maps each byte to the character with the same unsigned code, so
                    // the bytes turn one-to-one into characters.
                    out[0] = String(bytes, 0, bytes.size, Charsets.ISO_8859_1)
                    return
                }
                value = table!![index] + value
            }
        }
    }
}
