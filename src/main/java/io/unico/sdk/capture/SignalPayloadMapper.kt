/*
 * Turns every signal set held by a SignalRepository into a string-keyed payload map and returns
 * them as a list, one map per set. All sets in one call share the same session id and timestamp.
 * transform and payloadsFor pass the mapper and a session id to the static dispatch, which either
 * builds the payloads or returns a random UUID string, depending on the integer pair it gets. Most
 * map keys are rebuilt on each use by two companion decoders. These read tables and salts that the
 * companion initializer sets up, and they resolve helper methods by reflection, caching them in
 * ReflectionCache.values. Nearly every companion method also updates two shared pairs of counters
 * modulo 128, and several branch on their parity; nothing in the class synchronizes that shared
 * state.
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
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.UUID

/**
 * Adapts a SignalRepository to PayloadTransformer. The repository is read only inside dispatch,
 * which walks signals() once per call.
 */
class SignalPayloadMapper(
    private val repository: SignalRepository
) : PayloadTransformer {

    /**
     * The input must be a String or null; any other type fails the cast with ClassCastException.
     * The pair -110538073 and 110538074 sums to 1, which makes dispatch build payloads rather than
     * a session id.
     */
    override fun transform(input: Any?): Any? {
        // Right after class initialization, flowCounter is 80, so tick is 115. That is odd, so the
        // first call returns the list; flowParity becomes 115 before dispatch runs.
        val tick = flowCounter + 35
        flowParity = tick % 128
        val sessionId = input as String?
        if (tick % 2 != 0) {
            return dispatch(arrayOf<Any?>(this, sessionId), -110538073, 110538074,
                System.identityHashCode(this)) as List<*>
        }
        // On an even tick the payload list is still built by dispatch, and the call then ends in
        // NullPointerException instead of returning it.
        dispatch(arrayOf<Any?>(this, sessionId), -110538073, 110538074,
            System.identityHashCode(this)) as List<*>
        throw NullPointerException()
    }

    /**
     * Same dispatch call as transform, without the parity gate, cast to the element type the
     * payload branch produces.
     */
    @Suppress("UNCHECKED_CAST", "unused")
    private fun payloadsFor(sessionId: String?): List<Map<String, Any?>> {
        return dispatch(arrayOf<Any?>(this, sessionId), -110538073, 110538074,
            System.identityHashCode(this)) as List<Map<String, Any?>>
    }

    /**
     * Shared static state: decoder tables and salts, two pairs of step counters, and the map keys
     * decoded once at class load.
     */
    companion object {
        /**
         * Byte table read by decodeMethodName; decodeStreamString dereferences it with !!, so
         * initNameBytes must run before any reflective lookup happens there.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Raw key material for decodeBlockString; each entry goes through a reflective int-to-int
         * method before it is used as a round key.
         */
        private var blockKeys: IntArray? = null
        /**
         * Salts for decodeStreamString. Each one is XORed with the same 64-bit constant and
         * truncated to Int before use, so only its low 32 bits matter.
         */
        private var streamCharSalt = 0
        private var streamLengthSalt = 0
        private var streamOffsetSalt = 0
        /**
         * Character tables for decodeStreamString. When streamBytes is non-null the byte table is
         * used; otherwise streamShorts is read, and it must then be non-null.
         */
        private var streamShorts: ShortArray? = null
        private var streamBytes: ByteArray? = null
        /**
         * Written only by the two string decoders. Their parity picks the position adjustment in
         * decodeStreamString.
         */
        private var decodeCounter = 0
        private var decodeParity = 0
        /**
         * Written by transform, dispatch and the per-section helpers. Their parity decides whether
         * several helpers return or throw, so call order changes outcomes.
         */
        private var flowCounter = 0
        private var flowParity = 0

        /**
         * Assigned once by the initializer from the decoders and interned. dispatch decodes its
         * own key strings on every call and does not read these fields.
         */
        lateinit var storageKey: String
        lateinit var integrityKey: String
        lateinit var userAgentKey: String
        lateinit var camerasKey: String
        lateinit var regionKey: String
        lateinit var sensorsKey: String
        lateinit var featuresKey: String
        lateinit var powerKey: String
        lateinit var reservedKey: String
        lateinit var timestampKey: String
        lateinit var connectivityKey: String
        lateinit var screenKey: String
        lateinit var softwareKey: String
        lateinit var hardwareKey: String
        lateinit var identityKey: String

        /**
         * Order matters here. The name table and the cipher tables must exist before the first
         * decode, because both decoders read them through !! or through reflective lookups.
         */
        init {
            initNameBytes()
            decodeCounter = 0
            decodeParity = 1
            flowCounter = 0
            flowParity = 1
            // Supplies the salts, streamBytes and blockKeys that every following decodeBlockString
            // and decodeStreamString call reads.
            initCipherKeys()

            val storageOut = arrayOfNulls<Any>(1)
            // Color.blue(0) is 0, so the requested length is 22. decodeBlockString cuts its output
            // to that many chars, which requires at least that many decoded chars.
            decodeBlockString(intArrayOf(), 22 - Color.blue(0), storageOut)
            storageKey = (storageOut[0] as String).intern()

            // Each probe below is reduced to its sign, -1, 0 or 1, by an if-chain. Each decoder
            // argument is therefore a fixed base shifted by at most one.
            val minVolume = AudioTrack.getMinVolume()
            val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
            val integrityOut = arrayOfNulls<Any>(1)
            // Arguments are, in order, the XOR mask, the additive shift, the seed for the first
            // char, the table start, and the length key.
            decodeStreamString(
                (-5 - View.resolveSizeAndState(0, 0, 0)).toByte(),
                View.combineMeasuredStates(0, 0).toShort(),
                898080869 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1) - 674552099,
                -98 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                integrityOut
            )
            integrityKey = (integrityOut[0] as String).intern()

            val userAgentOut = arrayOfNulls<Any>(1)
            decodeBlockString(intArrayOf(), TextUtils.lastIndexOf("", '0', 0, 0) + 10, userAgentOut)
            userAgentKey = (userAgentOut[0] as String).intern()

            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val camerasOut = arrayOfNulls<Any>(1)
            decodeStreamString(
                ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 42).toByte(),
                ((Process.getThreadPriority(0) + 20) shr 6).toShort(),
                (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 898080864,
                KeyEvent.getDeadChar(0, 0) - 674552104,
                ExpandableListView.getPackedPositionChild(0L) - 103,
                camerasOut
            )
            camerasKey = (camerasOut[0] as String).intern()

            val regionOut = arrayOfNulls<Any>(1)
            decodeBlockString(intArrayOf(), ExpandableListView.getPackedPositionChild(0L) + 9, regionOut)
            regionKey = (regionOut[0] as String).intern()

            val sensorsOut = arrayOfNulls<Any>(1)
            decodeStreamString(
                (-18 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte(),
                TextUtils.indexOf("", "", 0).toShort(),
                898080851 - View.MeasureSpec.makeMeasureSpec(0, 0),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 674552111,
                View.resolveSizeAndState(0, 0, 0) - 102,
                sensorsOut
            )
            sensorsKey = (sensorsOut[0] as String).intern()

            val featuresOut = arrayOfNulls<Any>(1)
            decodeBlockString(intArrayOf(), 8 - (ViewConfiguration.getTouchSlop() shr 8), featuresOut)
            featuresKey = (featuresOut[0] as String).intern()

            val maxVolume = AudioTrack.getMaxVolume()
            val powerOut = arrayOfNulls<Any>(1)
            decodeStreamString(
                (54 - Color.alpha(0)).toByte(),
                KeyEvent.keyCodeFromString("").toShort(),
                898080852 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                -674552116 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                Process.getGidForName("") - 103,
                powerOut
            )
            powerKey = (powerOut[0] as String).intern()

            val complexToFloat = TypedValue.complexToFloat(0)
            val reservedOut = arrayOfNulls<Any>(1)
            decodeBlockString(intArrayOf(),
                17 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1), reservedOut)
            reservedKey = (reservedOut[0] as String).intern()

            val timestampOut = arrayOfNulls<Any>(1)
            decodeBlockString(intArrayOf(), 9 - TextUtils.getOffsetAfter("", 0), timestampOut)
            timestampKey = (timestampOut[0] as String).intern()

            val connectivityOut = arrayOfNulls<Any>(1)
            decodeBlockString(intArrayOf(), 11 - (Process.myPid() shr 22), connectivityOut)
            connectivityKey = (connectivityOut[0] as String).intern()

            val screenOut = arrayOfNulls<Any>(1)
            decodeStreamString(
                (Process.getGidForName("") - 112).toByte(),
                (ViewConfiguration.getScrollBarSize() shr 8).toShort(),
                View.getDefaultSize(0, 0) + 898080853,
                -674552123 - TextUtils.indexOf("", '0', 0, 0),
                -103 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                screenOut
            )
            screenKey = (screenOut[0] as String).intern()

            val softwareOut = arrayOfNulls<Any>(1)
            decodeStreamString(
                (-125 - Process.getGidForName("")).toByte(),
                Color.red(0).toShort(),
                898080859 - (KeyEvent.getMaxKeyCode() shr 16),
                -674552127 - Color.alpha(0),
                -104 - ((Process.getThreadPriority(0) + 20) shr 6),
                softwareOut
            )
            softwareKey = (softwareOut[0] as String).intern()

            val hardwareOut = arrayOfNulls<Any>(1)
            decodeBlockString(intArrayOf(), (ViewConfiguration.getLongPressTimeout() shr 16) + 6, hardwareOut)
            hardwareKey = (hardwareOut[0] as String).intern()

            val scrollFriction = ViewConfiguration.getScrollFriction()
            val identityOut = arrayOfNulls<Any>(1)
            decodeStreamString(
                (-105 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toByte(),
                (AndroidCharacter.getMirror('0').code - 48).toShort(),
                TextUtils.indexOf("", '0', 0) + 898080863,
                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 674552130,
                Color.red(0) - 107,
                identityOut
            )
            identityKey = (identityOut[0] as String).intern()

            // flowParity is still the 1 set above, because the decoders touch only the decode
            // counters. So tick is 80 and flowCounter ends at 80.
            val tick = flowParity + 79
            flowCounter = tick % 128
        }

        /**
         * Returns null for a null section, otherwise section.toMap(). There is no parity branch,
         * so this always returns; it only advances the flow counters.
         */
        private fun SignalSet.hardwareMap(section: HardwareSection?): Map<String, Any?>? {
            var base = flowCounter
            val tick = base + 29
            flowParity = tick % 128
            val map: Map<String, Any?>?
            if (section == null) {
                map = null
            } else {
                base += 51
                flowParity = base % 128
                map = section.toMap()
                val endTick = flowParity + 103
                flowCounter = endTick % 128
            }
            return map
        }

        // Decodes a string packed as pairs of ints, two chars per int, with a 16-round block cipher.
        private fun decodeBlockString(data: IntArray, length: Int, out: Array<Any?>) {
            // Carries the two 32-bit halves (left, right) and the block cursor index between this
            // loop and the reflective round helpers.
            val state = UnicoSecuritySDK12()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            // When blockKeys is set, each entry is mapped through a static (Int) -> Int method.
            // The method is found once by class and name, then kept in the cache under -414434691.
            var keys = blockKeys
            if (keys != null) {
                val tick = decodeCounter + 119
                decodeParity = tick % 128
                val size = keys.size
                val decodedKeys = IntArray(size)
                for (index in 0 until size) {
                    val raw = keys[index]
                    // The lookup runs only on a cache miss. Later entries and later calls reuse
                    // the stored Method.
                    decodedKeys[index] = try {
                        val args = arrayOf<Any?>(raw)
                        val cache = ReflectionCache.values
                        var method = cache[-414434691]
                        if (method == null) {
                            val classId = TextUtils.indexOf("", "", 0) + 2211
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.loadClass(classId,
                                36 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (TextUtils.getOffsetBefore("", 0) + 6493).toChar()) as Class<*>
                            val b = (-1).toByte()
                            val b1 = (b + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toShort(), b1.toInt(), b1.toShort(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[-414434691] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Unwraps InvocationTargetException so the caller sees the helper's own
                        // exception. Any exception without a cause is rethrown as is.
                        throw e.cause ?: e
                    }
                }
                keys = decodedKeys
            }
            // Only the size of this first decoded array is used. blockKeys being null here throws
            // NullPointerException, so initCipherKeys must have run first.
            val size = keys!!.size
            val schedule = IntArray(size)
            // Second pass over blockKeys with the same cached method. These values are what
            // actually get copied into the round-key schedule.
            var sourceKeys = blockKeys
            if (sourceKeys != null) {
                val tick = decodeParity + 93
                decodeCounter = tick % 128
                val sourceSize = sourceKeys.size
                val decodedKeys = IntArray(sourceSize)
                for (index in 0 until sourceSize) {
                    val raw = sourceKeys[index]
                    decodedKeys[index] = try {
                        val args = arrayOf<Any?>(raw)
                        val cache = ReflectionCache.values
                        var method = cache[-414434691]
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                2212 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                                35 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                (6492 - TextUtils.lastIndexOf("", '0')).toChar()) as Class<*>
                            val b = (-1).toByte()
                            val b1 = (b + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toShort(), b1.toInt(), b1.toShort(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[-414434691] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                sourceKeys = decodedKeys
            }
            // Copies exactly size keys. Both arrays come from the same blockKeys, so the lengths
            // match.
            System.arraycopy(sourceKeys!!, 0, schedule, 0, size)
            // Blocks are addressed through state.index. This loop reads it but never advances it;
            // only the reflective call at the end of each block has state as an argument.
            state.index = 0
            // Each block consumes data[index] and data[index + 1]. An odd-length data array would
            // throw ArrayIndexOutOfBoundsException on the last block.
            while (true) {
                var index = state.index
                if (index >= data.size) {
                    break
                }
                val tick = decodeCounter + 33
                decodeParity = tick % 128
                // Splits each 32-bit int into its high and low 16 bits as two chars. Two ints give
                // four chars, one 64-bit block.
                block[0] = (data[index] shr 16).toChar()
                block[1] = data[index].toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                index++
                block[3] = data[index].toChar()
                // Reassembles the chars into the two halves. For example, chars 0x0001 and 0x0002
                // give left = 0x00010002.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The schedule is passed through this static helper before the rounds and again
                // after output. Any change it makes persists across blocks, because the same array
                // is reused.
                UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(schedule)
                // Sixteen rounds use schedule[0] to schedule[15], and the final step uses
                // schedule[16] and schedule[17]. A schedule shorter than 18 entries throws
                // ArrayIndexOutOfBoundsException.
                for (round in 0 until 16) {
                    state.left = state.left xor schedule[round]
                    // left is XORed with the round key and then mixed by a static helper. The
                    // reflective method below combines the mixed value with state to produce the
                    // new right half.
                    val mixed = UnicoSecuritySDK12.onErrorAcessoBio(state.left)
                    // The four-argument method is cached under -264183923 and is resolved with the
                    // signature (Any, Int, Any, Any).
                    val next = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        val cache = ReflectionCache.values
                        var method = cache[-264183923]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(2336 - TextUtils.lastIndexOf("", '0', 0, 0),
                                Color.green(0) + 38,
                                (45425 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()) as Class<*>
                            val b = (-1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toShort(), (b.toInt() and 0x39).toByte().toInt(), 0.toShort(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache[-264183923] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Feistel swap: the old right becomes left and the computed value becomes
                    // right, so each half is transformed every second round.
                    state.left = state.right
                    state.right = next
                }
                // Undoes the swap of the last round, then XORs the halves with schedule[16] and
                // schedule[17] to finish the block.
                val oldLeft = state.left
                val oldRight = state.right
                state.left = oldRight
                state.right = oldLeft
                // The new right half comes from the pre-swap left and the new left from the
                // pre-swap right; the two assignments above are overwritten here.
                val newRight = oldLeft xor schedule[16]
                state.right = newRight
                val newLeft = oldRight xor schedule[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(schedule)
                // The four output chars are written at twice state.index. For blocks to land side
                // by side, the cursor has to move by two ints per block.
                val position = state.index
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]
                // The two-argument method cached under -1207453755 receives state; it is the only
                // call in the loop body that can move state.index past the block.
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectionCache.values
                    var method = cache[-1207453755]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(2754 - Color.argb(0, 0, 0, 0),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 45,
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()) as Class<*>
                        val b = (-1).toByte()
                        val b1 = (b + 3).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(b.toShort(), b1.toInt(), (b1 - 2).toByte().toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-1207453755] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps only the first length chars, so length may not exceed twice data.size;
            // otherwise String throws an index exception.
            out[0] = String(chars, 0, length)
        }

        // Decodes a string from a byte or short table, each char chained to the previous one.
        private fun decodeStreamString(xorMask: Byte, shift: Short, seed: Int, start: Int, lengthKey: Int,
                                       out: Array<Any?>) {
            // Holds the read position, the current and previous chars, and the running count of
            // produced chars.
            val result = DeviceInfoResult()
            val builder = StringBuilder()
            // The length is computed from lengthKey and the length salt by a static (Int, Int) ->
            // Int method cached under 210189728. The same method also computes the table position
            // below.
            val lengthSalt = streamLengthSalt
            var length = try {
                val args = arrayOf<Any?>(lengthKey, lengthSalt)
                val cache = ReflectionCache.values
                var method = cache[210189728]
                if (method == null) {
                    val type = ReflectionCache.loadClass(103 - Gravity.getAbsoluteGravity(0, 0),
                        View.MeasureSpec.getMode(0) + 38,
                        TextUtils.getTrimmedLength("").toChar()) as Class<*>
                    val types = arrayOfNulls<Class<*>>(2)
                    types[0] = Int::class.javaPrimitiveType
                    types[1] = types[0]
                    method = type.getMethod("", *types)
                    cache[210189728] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // A length of -1 means the real length is stored in the table itself at the salted
            // start position.
            val fromTable = if (length == -1) 1 else 0
            if (fromTable != 0) {
                // Only the null check on this decoded copy is used. The length byte below is read
                // from the raw streamBytes and unmasked inline.
                var table = streamBytes
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val raw = table[index]
                        decoded[index] = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = ReflectionCache.values
                            var method = cache[-1125455567]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    1819 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 33,
                                    TextUtils.indexOf("", "").toChar()) as Class<*>
                                val b2 = (-1).toByte()
                                val b3 = (-b2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(b2.toShort(), b3.toInt(), (b3 - 1).toByte().toShort(), nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-1125455567] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    table = decoded
                }
                // The byte table wins when present; the short table is read only when streamBytes
                // is null.
                if (table != null) {
                    val tick = decodeCounter + 79
                    decodeParity = tick % 128
                    val sourceTable = streamBytes
                    val offsetSalt = streamOffsetSalt
                    val position = try {
                        val args = arrayOf<Any?>(start, offsetSalt)
                        val cache = ReflectionCache.values
                        var method = cache[210189728]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(103 - KeyEvent.normalizeMetaState(0),
                                (Process.myPid() shr 22) + 38,
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()) as Class<*>
                            val types = arrayOfNulls<Class<*>>(2)
                            types[0] = Int::class.javaPrimitiveType
                            types[1] = types[0]
                            method = type.getMethod("", *types)
                            cache[210189728] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Both operands are truncated to Byte, so a stored length lies in -128..127.
                    // For example, a stored value of 5 with a salt term of 2 gives 7.
                    length = ((sourceTable!![position].toLong() xor -0x40e70c3738ccdda6L).toInt().toByte() +
                            (streamLengthSalt.toLong() xor -0x40e70c3738ccdda6L).toInt()).toByte().toInt()
                } else {
                    // Same rule on the short table. There the sum is truncated to Short, allowing
                    // lengths up to 32767.
                    length = ((streamShorts!![start + (streamOffsetSalt.toLong() xor -0x40e70c3738ccdda6L).toInt()]
                            .toLong() xor -0x40e70c3738ccdda6L).toInt().toShort() +
                            (streamLengthSalt.toLong() xor -0x40e70c3738ccdda6L).toInt()).toShort().toInt()
                }
            }
            // Zero or negative lengths skip decoding entirely and yield an empty string.
            if (length > 0) {
                // Points at the last char of the run. The loop below reads backwards with
                // position--, so chars come out last-stored-first.
                val position = start + length - 2 + (streamOffsetSalt.toLong() xor -0x40e70c3738ccdda6L).toInt()
                val adjustment: Int
                // With decodeCounter at 0, tick is 111, which is odd, so the position moves one
                // further. The shared counter state thus affects which entry is read.
                if (fromTable != 0) {
                    val tick = decodeCounter + 111
                    decodeParity = tick % 128
                    adjustment = if (tick % 2 != 0) 1 else 0
                } else {
                    adjustment = 0
                }
                result.position = position + adjustment
                val charSalt = streamCharSalt
                // The first char comes from the seed and the char salt through the (Any, Int, Int,
                // Any) method cached under 1462324301. That method fills result.current and
                // returns the builder.
                val appended = try {
                    val args = arrayOf<Any?>(result, seed, charSalt, builder)
                    val cache = ReflectionCache.values
                    var method = cache[1462324301]
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            2857 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 37,
                            ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) +
                                    63890).toChar()) as Class<*>
                        // The method name length depends on the nameBytes size, so nameBytes must
                        // be non-null here; otherwise !! throws.
                        val b1 = nameBytes!!.size.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName((-1).toShort(), b1.toInt(), (b1 - 4).toByte().toShort(), nameOut)
                        val name = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(4)
                        types[0] = Any::class.java
                        types[1] = Int::class.javaPrimitiveType
                        types[2] = types[1]
                        types[3] = Any::class.java
                        method = type.getMethod(name, *types)
                        cache[1462324301] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(result.current)
                // Starts the chain: each later char is an offset from the one before it.
                result.previous = result.current
                // This XORed copy is never read; only its non-null status feeds hasTable.
                var plainTable = streamBytes
                if (plainTable != null) {
                    val tick = decodeCounter + 37
                    decodeParity = tick % 128
                    val size = plainTable.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val innerTick = decodeParity + 57
                        decodeCounter = innerTick % 128
                        decoded[index] = (plainTable[index].toLong() xor -0x40e70c3738ccdda6L).toInt().toByte()
                    }
                    val endTick = decodeCounter + 1
                    decodeParity = endTick % 128
                    plainTable = decoded
                }
                // Fixed for the whole loop, so one string never mixes byte and short entries.
                val hasTable = if (plainTable != null) 1 else 0
                result.count = 1
                // Count starts at 1 because the first char was appended above, so exactly length
                // chars are produced in total.
                while (result.count < length) {
                    val tick = decodeParity + 101
                    decodeCounter = tick % 128
                    if (hasTable != 0) {
                        // Reads the table and then steps the position back one entry. Reading past
                        // index 0 throws ArrayIndexOutOfBoundsException.
                        val encoded = (streamBytes!![result.position--].toLong() xor -0x40e70c3738ccdda6L)
                            .toInt().toByte()
                        // The next char is previous + ((encoded + shift) wrapped to Byte, XOR the
                        // sign-extended mask). For example, previous 65, encoded 3, shift 1, mask
                        // 6 gives 4 xor 6 = 2, so the char is 67.
                        result.current = (result.previous.code +
                                ((encoded + shift).toByte().toInt() xor xorMask.toInt())).toChar()
                    } else {
                        val encoded = (streamShorts!![result.position--].toLong() xor -0x40e70c3738ccdda6L)
                            .toInt().toShort()
                        result.current = (result.previous.code +
                                ((encoded + shift).toShort().toInt() xor xorMask.toInt())).toChar()
                    }
                    builder.append(result.current)
                    result.previous = result.current
                    result.count++
                }
            }
            // Returns the decoded text through the one-slot out array; an empty builder gives an
            // empty string.
            out[0] = builder.toString()
        }

        /**
         * Returns section.toMap(), or null for a null section, only when tick is even and endTick
         * is odd. Every other parity combination ends in NullPointerException.
         */
        private fun SignalSet.screenMap(section: ScreenSection?): Map<String, Any?>? {
            val tick = flowParity + 19
            flowCounter = tick % 128
            if (tick % 2 == 0) {
                val map = if (section != null) section.toMap() else null
                val endTick = flowCounter + 45
                flowParity = endTick % 128
                if (endTick % 2 != 0) {
                    return map
                }
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        /**
         * Builds a two-entry map: the app id value under its key, and under the label key the text
         * "label-version". For example, label "Cam" with no version gives "Cam-".
         */
        private fun SignalSet.identityMap(): Map<String, Any?> {
            val tick = flowCounter + 89
            flowParity = tick % 128
            if (tick % 2 != 0) {
                val labelKey = SignalKey.APP_LABEL
                val label = valueFor(labelKey.key) as AppLabel?
                var version = ""
                // A missing AppLabel and a label() result of null both end up as the empty string,
                // so the label part is never null.
                var labelText: String? = null
                if (label != null) {
                    val labelTick = flowParity + 67
                    flowCounter = labelTick % 128
                    labelText = label.label()
                }
                // The version stays empty when AppVersion is missing or version() returns null; a
                // non-null version replaces it.
                if (labelText == null) {
                    val fallbackTick = flowCounter + 67
                    flowParity = fallbackTick % 128
                    labelText = ""
                }
                val versionInfo = valueFor(SignalKey.APP_VERSION.key) as AppVersion?
                if (versionInfo != null) {
                    val versionTick = flowParity + 67
                    flowCounter = versionTick % 128
                    // On an odd versionTick, version() is called and then NullPointerException is
                    // thrown, so no map is built.
                    if (versionTick % 2 != 0) {
                        versionInfo.version()
                        throw NullPointerException()
                    }
                    val versionText = versionInfo.version()
                    if (versionText != null) {
                        version = versionText
                    }
                }
                val idKey = SignalKey.APP_ID
                // valueFor(APP_ID) goes into the map unchanged and may be null.
                val map = mapOf(
                    idKey.key to valueFor(idKey.key),
                    labelKey.key to "$labelText-$version"
                )
                // The map is returned only when endTick is even; otherwise the call ends in
                // NullPointerException.
                val endTick = flowParity + 1
                flowCounter = endTick % 128
                if (endTick % 2 == 0) {
                    return map
                }
                throw NullPointerException()
            }
            valueFor(SignalKey.APP_LABEL.key) as AppLabel?
            throw NullPointerException()
        }

        // Selects the operation encoded by the three integers.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun dispatch(args: Array<Any?>, low: Int, high: Int, mix: Int): Any? {
            // Checked bit by bit over all eight cases of low, high and mix, the condition below
            // reduces to low + high for every mix. For example, -110538073 + 110538074 = 1 builds
            // payloads, and -51785510 + 51785510 = 0 returns a random session id.
            val notMix = mix.inv()
            val notLow = low.inv()
            val notHigh = high.inv()
            val notLowOrNotHigh = notLow or notHigh
            val notMixOrNotHigh = notMix or notHigh
            val result: Any?
            if (low * 193 + high * 193 + ((notLow or high).inv() or notMix) * -192 +
                (notMixOrNotHigh.inv() or notLowOrNotHigh.inv()) * -384 +
                ((low or high or mix).inv() or ((notMixOrNotHigh or low).inv() or (notLowOrNotHigh or mix).inv())) *
                192 != 1
            ) {
                // Any sum other than 1 takes this branch; args is ignored there.
                result = randomSessionId(args)
            } else {
                // args[0] must be a SignalPayloadMapper and args[1] a String or null; otherwise
                // the casts throw ClassCastException.
                val mapper = args[0] as SignalPayloadMapper
                var sessionId = args[1] as String?
                if (sessionId.isNullOrBlank()) {
                    // A null, empty or whitespace-only id is replaced by a random UUID string. The
                    // pair sums to 0, so the current time passed as mix does not affect the
                    // choice.
                    sessionId = dispatch(arrayOfNulls(0), -51785510, 51785510,
                        System.currentTimeMillis().toInt()) as String
                }
                // Read once per call, so every payload in the returned list carries the same
                // timestamp.
                val timestamp = TimestampProvider.now()
                val payloads = ArrayList<Map<String, Any?>>()
                // One map per signal set, in the order signals() yields them. An empty repository
                // gives an empty list.
                for (signals in mapper.repository.signals()) {
                    // Slots 0 to 16 are all filled below. This is what makes the cast to a
                    // non-null Pair array before mutableMapOf hold.
                    val pairs = arrayOfNulls<Pair<String, Any?>>(17)

                    val identityOut = arrayOfNulls<Any>(1)
                    decodeStreamString(
                        (((Process.getThreadPriority(0) + 20) shr 6) - 105).toByte(),
                        TextUtils.indexOf("", "", 0).toShort(),
                        898080862 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        -674552130 - TextUtils.lastIndexOf("", '0', 0, 0),
                        (ViewConfiguration.getTouchSlop() shr 8) - 107,
                        identityOut
                    )
                    // Each section key is decoded on every iteration and interned, so equal keys
                    // share one String instance.
                    pairs[0] = (identityOut[0] as String).intern() to signals.identityMap()

                    val hardwareOut = arrayOfNulls<Any>(1)
                    decodeBlockString(intArrayOf(), (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 6,
                        hardwareOut)
                    // The section value is cast to its expected type; a value of another type
                    // throws ClassCastException rather than mapping to null.
                    pairs[1] = (hardwareOut[0] as String).intern() to
                            signals.hardwareMap(signals.valueFor(SignalKey.HARDWARE.key) as HardwareSection?)

                    val softwareOut = arrayOfNulls<Any>(1)
                    decodeStreamString(
                        ((ViewConfiguration.getJumpTapTimeout() shr 16) - 124).toByte(),
                        (-1 - Process.getGidForName("")).toShort(),
                        898080859 - View.resolveSize(0, 0),
                        -674552127 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) - 104,
                        softwareOut
                    )
                    pairs[2] = (softwareOut[0] as String).intern() to
                            signals.softwareMap(signals.valueFor(SignalKey.SOFTWARE.key) as SoftwareSection?)

                    val pointLength = PointF.length(0.0f, 0.0f)
                    val screenNanos = SystemClock.elapsedRealtimeNanos()
                    val screenFloat = TypedValue.complexToFloat(0)
                    val screenOut = arrayOfNulls<Any>(1)
                    decodeStreamString(
                        ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 113).toByte(),
                        ((if (screenNanos < 0L) -1 else if (screenNanos == 0L) 0 else 1) - 1).toShort(),
                        898080853 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        -674552122 - (if (screenFloat > 0.0f) 1 else if (screenFloat == 0.0f) 0 else -1),
                        -103 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        screenOut
                    )
                    pairs[3] = (screenOut[0] as String).intern() to
                            signals.screenMap(signals.valueFor(SignalKey.SCREEN.key) as ScreenSection?)

                    val connectivityOut = arrayOfNulls<Any>(1)
                    decodeBlockString(intArrayOf(), (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 11,
                        connectivityOut)
                    pairs[4] = (connectivityOut[0] as String).intern() to
                            signals.connectivityMap(
                                signals.valueFor(SignalKey.CONNECTIVITY.key) as ConnectivitySection?)

                    val powerOut = arrayOfNulls<Any>(1)
                    decodeStreamString(
                        ((ViewConfiguration.getJumpTapTimeout() shr 16) + 54).toByte(),
                        (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toShort(),
                        Process.getGidForName("") + 898080852,
                        -674552116 - TextUtils.getCapsMode("", 0, 0),
                        -104 - Color.red(0),
                        powerOut
                    )
                    pairs[5] = (powerOut[0] as String).intern() to
                            signals.powerMap(signals.valueFor(SignalKey.POWER.key) as PowerSection?)

                    val platformKey = SignalKey.PLATFORM
                    // The platform and session id entries use SignalKey names directly instead of
                    // decoded strings.
                    pairs[6] = platformKey.key to signals.valueFor(platformKey.key)
                    pairs[7] = SignalKey.SESSION_ID.key to sessionId

                    val timestampOut = arrayOfNulls<Any>(1)
                    decodeBlockString(intArrayOf(), Gravity.getAbsoluteGravity(0, 0) + 9, timestampOut)
                    pairs[8] = (timestampOut[0] as String).intern() to timestamp

                    val reservedOut = arrayOfNulls<Any>(1)
                    decodeBlockString(intArrayOf(), Color.argb(0, 0, 0, 0) + 17, reservedOut)
                    // This entry is always present with a null value.
                    pairs[9] = (reservedOut[0] as String).intern() to null

                    val featuresOut = arrayOfNulls<Any>(1)
                    decodeBlockString(intArrayOf(), KeyEvent.normalizeMetaState(0) + 8, featuresOut)
                    pairs[10] = (featuresOut[0] as String).intern() to
                            signals.valueFor(SignalKey.FEATURES.key)

                    val sensorsOut = arrayOfNulls<Any>(1)
                    decodeStreamString(
                        (-17 - (ViewConfiguration.getTapTimeout() shr 16)).toByte(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toShort(),
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 898080851,
                        -674552111 - View.MeasureSpec.getMode(0),
                        ((Process.getThreadPriority(0) + 20) shr 6) - 102,
                        sensorsOut
                    )
                    pairs[11] = (sensorsOut[0] as String).intern() to
                            signals.sensorMaps(signals.valueFor(SignalKey.SENSORS.key) as List<SensorEntry>?)

                    val regionNanos = SystemClock.elapsedRealtimeNanos()
                    val regionOut = arrayOfNulls<Any>(1)
                    decodeBlockString(intArrayOf(),
                        9 - (if (regionNanos < 0L) -1 else if (regionNanos == 0L) 0 else 1), regionOut)
                    pairs[12] = (regionOut[0] as String).intern() to
                            signals.regionMap(signals.valueFor(SignalKey.REGION.key) as RegionSection?)

                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val camerasOut = arrayOfNulls<Any>(1)
                    decodeStreamString(
                        (Color.rgb(0, 0, 0) + 16777175).toByte(),
                        (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toShort(),
                        View.getDefaultSize(0, 0) + 898080865,
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) - 674552104,
                        TextUtils.indexOf("", '0', 0) - 103,
                        camerasOut
                    )
                    pairs[13] = (camerasOut[0] as String).intern() to
                            signals.cameraMaps(signals.valueFor(SignalKey.CAMERAS.key) as List<CameraEntry>?)

                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val userAgentOut = arrayOfNulls<Any>(1)
                    decodeBlockString(intArrayOf(),
                        (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 9,
                        userAgentOut)
                    pairs[14] = (userAgentOut[0] as String).intern() to
                            signals.userAgentOf(signals.valueFor(SignalKey.USER_AGENT.key) as String?)

                    val integrityOut = arrayOfNulls<Any>(1)
                    decodeStreamString(
                        (-5 - (ViewConfiguration.getTouchSlop() shr 8)).toByte(),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toShort(),
                        Drawable.resolveOpacity(0, 0) + 898080869,
                        -674552099 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        -98 - View.MeasureSpec.getSize(0),
                        integrityOut
                    )
                    pairs[15] = (integrityOut[0] as String).intern() to
                            signals.valueFor(SignalKey.INTEGRITY.key)

                    val storageOut = arrayOfNulls<Any>(1)
                    decodeBlockString(intArrayOf(), 22 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        storageOut)
                    pairs[16] = (storageOut[0] as String).intern() to
                            signals.storageMaps(signals.valueFor(SignalKey.STORAGE.key) as List<StorageEntry>?)

                    // Built from the fixed pairs. If two decoded keys were equal, the later pair
                    // would win.
                    val map = mutableMapOf(*(pairs as Array<Pair<String, Any?>>))
                    // Custom attributes are added after the fixed entries, so an attribute whose
                    // name matches a fixed key replaces that entry.
                    val attributes = signals.valueFor(SignalKey.CUSTOM_ATTRIBUTES.key) as List<*>?
                    val tick: Int
                    if (attributes != null) {
                        val iterator = attributes.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            val attribute = item as CustomAttribute
                            // Every list item must be a CustomAttribute, or the cast throws.
                            // Duplicate attribute names keep the last value.
                            map[attribute.name()] = attribute.value()
                        }
                        tick = flowParity + 93
                    } else {
                        tick = flowParity + 69
                    }
                    // Only the flow counters change here; the counters do not affect this map's
                    // content.
                    flowCounter = tick % 128
                    payloads.add(map)
                }
                result = payloads
            }
            return result
        }

        /**
         * Returns null for a null section, otherwise section.toMap(). The result is handed back
         * only when endTick is odd; an even endTick throws NullPointerException.
         */
        private fun SignalSet.softwareMap(section: SoftwareSection?): Map<String, Any?>? {
            val tick = flowCounter + 35
            var next = tick % 128
            flowParity = next
            val map: Map<String, Any?>?
            if (section == null) {
                map = null
            } else {
                next += 39
                flowCounter = next % 128
                map = section.toMap()
            }
            val endTick = flowCounter + 9
            flowParity = endTick % 128
            if (endTick % 2 != 0) {
                return map
            }
            throw NullPointerException()
        }

        /**
         * A fresh UUID string is created on both branches. It is returned only for an odd tick; an
         * even tick throws ArithmeticException.
         */
        private fun randomSessionId(args: Array<Any?>): Any {
            val tick = flowCounter + 15
            flowParity = tick % 128
            val sessionId: String
            if (tick % 2 == 0) {
                sessionId = UUID.randomUUID().toString()
                throw ArithmeticException("/ by zero")
            } else {
                sessionId = UUID.randomUUID().toString()
            }
            val endTick = flowCounter + 103
            flowParity = endTick % 128
            return sessionId
        }

        /**
         * Must run before any decoder call. The initializer calls it right after resetting the
         * counters.
         */
        internal fun initCipherKeys() {
            streamOffsetSalt = -284689637
            streamLengthSalt = -952950220
            streamCharSalt = 223035988
            streamBytes = byteArrayOf()
            blockKeys = intArrayOf()
        }

        /**
         * A null list gives an empty list. Each entry is converted with toMap() in iteration
         * order.
         */
        private fun SignalSet.storageMaps(entries: List<StorageEntry>?): List<Map<String, Any?>> {
            val maps = ArrayList<Map<String, Any?>>()
            if (entries != null) {
                val tick = flowCounter + 113
                flowParity = tick % 128
                val iterator = entries.iterator()
                val iteratorTick = flowParity + 47
                flowCounter = iteratorTick % 128
                while (iterator.hasNext()) {
                    maps.add(iterator.next().toMap())
                }
                val endTick = flowCounter + 29
                flowParity = endTick % 128
            }
            // toList() returns a copy, so later changes to maps do not reach the payload.
            return maps.toList()
        }

        /**
         * Null passes through as null, otherwise the section's toMap(). This always returns; only
         * the counter updates differ by branch.
         */
        private fun SignalSet.connectivityMap(section: ConnectivitySection?): Map<String, Any?>? {
            val map: Map<String, Any?>?
            val tick: Int
            if (section == null) {
                map = null
                tick = flowCounter + 17
                flowParity = tick % 128
            } else {
                map = section.toMap()
                tick = flowParity + 87
                flowCounter = tick % 128
            }
            return map
        }

        /**
         * Always returns: null for a null section, otherwise toMap(). The counter updates happen
         * either way.
         */
        private fun SignalSet.powerMap(section: PowerSection?): Map<String, Any?>? {
            val tick = flowParity + 5
            flowCounter = tick % 128
            val map = if (section != null) section.toMap() else null
            val endTick = flowCounter + 55
            flowParity = endTick % 128
            return map
        }

        /**
         * Same rule as storageMaps: null gives an empty list, otherwise one map per entry in
         * order.
         */
        private fun SignalSet.sensorMaps(entries: List<SensorEntry>?): List<Map<String, Any?>> {
            val maps = ArrayList<Map<String, Any?>>()
            if (entries != null) {
                val iterator = entries.iterator()
                val tick = flowParity + 51
                flowCounter = tick % 128
                while (iterator.hasNext()) {
                    maps.add(iterator.next().toMap())
                }
            } else {
                val tick = flowParity + 117
                flowCounter = tick % 128
            }
            return maps.toList()
        }

        /**
         * A null list returns an empty list without any parity check.
         */
        private fun SignalSet.cameraMaps(entries: List<CameraEntry>?): List<Map<String, Any?>> {
            val maps = ArrayList<Map<String, Any?>>()
            if (entries != null) {
                val tick = flowCounter + 121
                flowParity = tick % 128
                // An even tick throws NullPointerException before any entry is converted.
                if (tick % 2 == 0) {
                    entries.iterator()
                    throw NullPointerException()
                }
                val iterator = entries.iterator()
                while (iterator.hasNext()) {
                    val itemTick = flowCounter + 65
                    flowParity = itemTick % 128
                    // Each entry is checked separately. On an even itemTick the entry is added and
                    // then ArithmeticException ends the call, so the partial list is not returned.
                    if (itemTick % 2 == 0) {
                        maps.add(iterator.next().toMap())
                        throw ArithmeticException("/ by zero")
                    } else {
                        maps.add(iterator.next().toMap())
                    }
                    val endTick = flowParity + 25
                    flowCounter = endTick % 128
                }
            }
            return maps.toList()
        }

        /**
         * Returns the user agent unchanged when tick is odd; an even tick throws
         * NullPointerException.
         */
        private fun SignalSet.userAgentOf(userAgent: String?): String? {
            val tick = flowCounter + 33
            flowParity = tick % 128
            if (tick % 2 != 0) {
                return userAgent
            }
            throw NullPointerException()
        }

        /**
         * An even tick throws ArithmeticException for any section. An odd tick returns toMap() for
         * a present section, or null after a further counter update.
         */
        private fun SignalSet.regionMap(section: RegionSection?): Map<String, Any?>? {
            var base = flowCounter
            val tick = base + 65
            flowParity = tick % 128
            if (tick % 2 == 0) {
                throw ArithmeticException("/ by zero")
            } else if (section != null) {
                return section.toMap()
            }
            base += 115
            flowParity = base % 128
            return null
        }

        /**
         * Returns a random UUID string, because the pair sums to 0 and dispatch then ignores args.
         */
        @Suppress("unused")
        private fun newSessionId(): String {
            return dispatch(arrayOfNulls(0), -51785510, 51785510, System.currentTimeMillis().toInt()) as String
        }

        // Builds a method name from the name table.
        private fun decodeMethodName(offset: Short, base: Int, sizeSeed: Short, out: Array<Any?>) {
            // The length is 1 - 3 * sizeSeed. A sizeSeed of -2 gives 7 bytes, and 0 gives 1. It
            // can never be 0, and a positive sizeSeed makes ByteArray throw
            // NegativeArraySizeException.
            val length = 1 - sizeSeed * 3
            val source = nameBytes
            // The first byte is base + 65. Byte i, for i of 1 or more, is the previous value minus
            // source[offset + 4 + i], wrapped to a byte.
            var position = offset + 4
            var value = base + 65
            val bytes = ByteArray(length)
            var index: Int
            // A null table only lowers the start value; a length of 1 never reads the table, but
            // any longer name throws NullPointerException.
            if (source == null) {
                value += -length
                index = 0
            } else {
                index = 0
            }
            // position is advanced before each store so that the next subtraction reads the
            // following table entry.
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (++index == length) {
                    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // A source shorter than offset + 4 + length - 1 throws
                // ArrayIndexOutOfBoundsException.
                value += -source!![position]
            }
        }

        /**
         * Called first in the companion initializer, before any decoder builds a method name.
         */
        internal fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 135
        }
    }
}
