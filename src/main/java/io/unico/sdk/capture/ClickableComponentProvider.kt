/*
 * Supplies the ClickableComponent registered in ServiceLocator when the object is invoked, and
 * otherwise throws NotImplementedError whose message is the type's simple name followed by a
 * string built at run time. invoke delegates to resolveComponent, which calls decode only when the
 * locator has nothing. decode fills its out array from the byte and short tables, the keys set in
 * initTables, and methods fetched through ReflectionCache, whose names come from decodeName. Every
 * method steps its counter pairs by fixed amounts modulo 128 and lets the parity of the sum pick a
 * branch, so the counters are shared state that any call changes. init must run initNameTable and
 * initTables before decode or decodeName read their tables.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Resolves the registered [ClickableComponent]; fails with [NotImplementedError]
 * when none has been registered.
 */
internal object ClickableComponentProvider : () -> ClickableComponent {

    // 0xbf18f3c8c733225a written as a signed long; mixed into every table entry and cipher key.
    private const val CIPHER_KEY = -0x40e70c3738ccdda6L

    /**
     * Bytes that decodeName walks from index offset * 2 + 4, subtracting each from the running
     * value; set once by initNameTable.
     */
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    /**
     * Table decode reads for the character count and the characters; each byte is XORed with
     * CIPHER_KEY and truncated back to a byte before use.
     */
    private var byteTable: ByteArray? = null
    /**
     * indexKey, builderKey and lengthKey are fixed by initTables; decode passes indexKey and
     * lengthKey to reflective methods and also XORs them with CIPHER_KEY to offset table indexes
     * and counts.
     */
    private var indexKey = 0
    /**
     * Read by decode in place of byteTable when that table is null or the parity check picks the
     * short path.
     */
    private var shortTable: ShortArray? = null
    private var builderKey = 0
    private var lengthKey = 0

    // Counters that steer the branch choices below.
    private var decodeStateA = 0
    private var decodeStateB = 0
    /**
     * stateA and stateB are the counters that invoke and resolveComponent step; they always hold 0
     * to 127 because each write is a non-negative sum taken modulo 128.
     */
    private var stateA = 0
    private var stateB = 0

    /**
     * initNameTable and initTables must both run here before decode or decodeName can read their
     * tables; the counters are set to 0 and 1 between the two calls.
     */
    init {
        initNameTable()
        decodeStateA = 0
        decodeStateB = 1
        stateA = 0
        stateB = 1
        initTables()
        // With stateB just set to 1, step is 64, so stateA becomes 64 and the even branch lets
        // initialisation finish.
        val step = stateB + 63
        stateA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Builds a string into out[0]: a count is found first, the first character comes from a
     * reflective builder call, and each later one is the previous character adjusted by a table
     * entry combined with offset and mask. seed goes only to the builder call; start picks the
     * table position.
     */
    private fun decode(mask: Byte, offset: Short, seed: Int, start: Int, lengthSeed: Int, out: Array<Any?>) {
        val result = DeviceInfoResult()
        val builder = StringBuilder()
        val localLengthKey = lengthKey
        try {
            // Each reflective Method is looked up once per key and stored in
            // ReflectionCache.values, so later calls reuse it; key 210189728 serves both the
            // length lookup and the table-index lookup.
            val values = ReflectionCache.values
            var lengthMethod = values[210189728]
            if (lengthMethod == null) {
                val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val type = ReflectionCache.loadClass(
                    103 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1),
                    38 - (Process.myPid() shr 22),
                    (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                ) as Class<*>
                lengthMethod = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                values[210189728] = lengthMethod
            }
            // The count is the reflective method's result for lengthSeed and lengthKey; only the
            // value -1 makes decode derive the count from the tables instead.
            var count = (lengthMethod as Method).invoke(null, lengthSeed, localLengthKey) as Int

            val fromTable: Int
            if (count == -1) {
                fromTable = 1
            } else {
                val step = decodeStateB + 85
                decodeStateA = step % 128
                fromTable = 0
            }

            // In the table path byteTable is first mapped byte by byte through another reflective
            // method, then one table entry supplies the count as a signed byte: a byte that is 5
            // after the XOR plus a lengthKey term of 3 gives count 8, and any sum wraps into -128
            // to 127.
            if (fromTable != 0) {
                var bytes = byteTable
                if (bytes != null) {
                    val step = decodeStateA + 65
                    decodeStateB = step % 128
                    val length = bytes.size
                    val decoded = ByteArray(length)
                    var index = 0
                    while (index < length) {
                        val next = decodeStateB + 15
                        decodeStateA = next % 128
                        if (next % 2 != 0) {
                            var byteMethod = values[-1125455567]
                            if (byteMethod == null) {
                                val type = ReflectionCache.loadClass(
                                    1819 - ExpandableListView.getPackedPositionGroup(0L),
                                    33 - ExpandableListView.getPackedPositionGroup(0L),
                                    View.resolveSize(0, 0).toChar(),
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, nameOut)
                                byteMethod = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                values[-1125455567] = byteMethod
                            }
                            decoded[index] = (byteMethod as Method).invoke(null, bytes[index].toInt()) as Byte
                            index += 0
                        } else {
                            var byteMethod = values[-1125455567]
                            if (byteMethod == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val type = ReflectionCache.loadClass(
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1819,
                                    34 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                    (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, nameOut)
                                byteMethod = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                values[-1125455567] = byteMethod
                            }
                            decoded[index] = (byteMethod as Method).invoke(null, bytes[index].toInt()) as Byte
                            index++
                        }
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val table = byteTable
                    val localIndexKey = indexKey
                    var indexMethod = values[210189728]
                    if (indexMethod == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val type = ReflectionCache.loadClass(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 103,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 38,
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                        ) as Class<*>
                        indexMethod = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values[210189728] = indexMethod
                    }
                    // The reflective method turns start and indexKey into an index into byteTable
                    // itself, not into the mapped copy.
                    val tableIndex = (indexMethod as Method).invoke(null, start, localIndexKey) as Int
                    count = ((table!![tableIndex].toLong() xor CIPHER_KEY).toByte() +
                        (lengthKey.toLong() xor CIPHER_KEY).toInt()).toByte().toInt()
                } else {
                    // When byteTable is null the count comes from shortTable at start plus the
                    // XORed indexKey, truncated to a signed short.
                    count = ((shortTable!![start + (indexKey.toLong() xor CIPHER_KEY).toInt()].toLong() xor CIPHER_KEY)
                        .toShort() + (lengthKey.toLong() xor CIPHER_KEY).toInt()).toShort().toInt()
                    val step = decodeStateB + 49
                    decodeStateA = step % 128
                }
            }

            // With a count of zero or less no characters are appended and out[0] receives the
            // still-empty builder's text.
            if (count > 0) {
                // Reading starts count - 2 entries past start, moved by the XORed indexKey and by
                // one more in the table path; the reads below that use position-- walk backwards
                // from here.
                result.position = start + count - 2 + (indexKey.toLong() xor CIPHER_KEY).toInt() +
                    (if (fromTable != 0) 1 else 0)
                val localBuilderKey = builderKey
                var builderMethod = values[1462324301]
                if (builderMethod == null) {
                    val type = ReflectionCache.loadClass(
                        2855 - TextUtils.lastIndexOf("", '0', 0, 0),
                        38 - TextUtils.indexOf("", ""),
                        (63891 - View.combineMeasuredStates(0, 0)).toChar(),
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 1, 0, nameOut)
                    builderMethod = type.getMethod(
                        nameOut[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                    )
                    values[1462324301] = builderMethod
                }
                // The reflective builder receives result, seed, builderKey and the builder; its
                // return value is used as the StringBuilder that result.current is appended to,
                // and that character then seeds previous for the loop.
                val target = (builderMethod as Method).invoke(null, result, seed, localBuilderKey, builder)
                (target as StringBuilder).append(result.current)
                result.previous = result.current

                // This XORed copy of byteTable only decides, by being non-null, whether characters
                // come from bytes or shorts; the loop below reads byteTable itself.
                var bytes = byteTable
                if (bytes != null) {
                    val length = bytes.size
                    val decoded = ByteArray(length)
                    for (index in 0 until length) {
                        val step = decodeStateB + 87
                        decodeStateA = step % 128
                        decoded[index] = (bytes[index].toLong() xor CIPHER_KEY).toByte()
                    }
                    bytes = decoded
                }
                val useBytes: Int
                if (bytes == null) {
                    useBytes = 0
                } else {
                    val step = decodeStateB + 111
                    decodeStateA = step % 128
                    // Even with a byte table the short path is taken when the counter sum is odd.
                    useBytes = if (step % 2 != 0) 0 else 1
                }

                // count characters are produced in all: the first by the builder call and count -
                // 1 here, so 3 more when count is 4.
                result.count = 1
                while (result.count < count) {
                    if (useBytes != 0) {
                        val step = decodeStateA + 71
                        decodeStateB = step % 128
                        val next: Int
                        if (step % 2 == 0) {
                            val table = byteTable
                            val position = result.position
                            result.position = position / 1
                            val value = (table!![position].toLong() and CIPHER_KEY).toByte()
                            // Even step: the table byte, combined with CIPHER_KEY, is shifted
                            // right by offset, XORed with mask and subtracted from the previous
                            // character's code.
                            next = result.previous.code -
                                ((value.toInt() shr offset.toInt()).toByte().toInt() xor mask.toInt())
                        } else {
                            val value = (byteTable!![result.position--].toLong() xor CIPHER_KEY).toByte()
                            // Odd step adds instead: previous code 100 with (value + offset) XOR
                            // mask equal to 3 gives code 103.
                            next = result.previous.code + ((value + offset).toByte().toInt() xor mask.toInt())
                        }
                        result.current = next.toChar()
                    } else {
                        // The short path does the same addition with a shortTable entry truncated
                        // to a signed short.
                        val value = (shortTable!![result.position--].toLong() xor CIPHER_KEY).toShort()
                        result.current =
                            (result.previous.code + ((value + offset).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(result.current)
                    result.previous = result.current
                    result.count++
                    val stepAfter = decodeStateA + 47
                    decodeStateB = stepAfter % 128
                }
            }
            out[0] = builder.toString()
        } catch (e: Throwable) {
            // Reflective calls wrap the real failure; rethrow that one.
            throw e.cause ?: e
        }
    }

    /**
     * Sets the keys that decode XORs with CIPHER_KEY and an empty byteTable; must run before
     * decode.
     */
    private fun initTables() {
        indexKey = -1214915746
        lengthKey = -952950240
        builderKey = 870647081
        byteTable = ByteArray(0)
    }

    /**
     * Asks ServiceLocator for the registered component; a hit is returned when the stepped counter
     * sum is odd, and a miss builds the error message with decode and throws NotImplementedError.
     */
    fun resolveComponent(): ClickableComponent {
        val step = stateB + 97
        stateA = step % 128
        val found = ServiceLocator.get(ClickableComponent::class)
        if (found != null) {
            val next = stateA + 89
            stateB = next % 128
            if (next % 2 != 0) {
                return found as ClickableComponent
            }
            throw NullPointerException()
        }
        // The simple name is read before decode so that the message starts with it.
        val simpleName = ClickableComponent::class.simpleName
        // Only the sign of scrollFriction and of elapsedRealtimeNanos is used, so these values
        // change decode's arguments by at most one.
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val out = arrayOfNulls<Any>(1)
        decode(
            (74 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toByte(),
            (91 - KeyEvent.getModifierMetaStateMask().toByte()).toShort(),
            187291822 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
            TextUtils.getCapsMode("", 0, 0) - 1889990803,
            -123 - ExpandableListView.getPackedPositionGroup(0L),
            out,
        )
        // intern() returns the pooled copy of the decoded text before it is appended to the name.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * First call after init: stateB 1 gives step 110, even; resolveComponent sets stateA to 98
     * and, on a hit, stateB to 59 with odd sum 187, so it returns; here next is 98 + 17 = 115,
     * odd, so the component is returned and stateB ends at 115.
     */
    override fun invoke(): ClickableComponent {
        val step = stateB + 109
        stateA = step % 128
        if (step % 2 == 0) {
            val component = resolveComponent()
            val next = stateA + 17
            stateB = next % 128
            if (next % 2 != 0) {
                return component
            }
            throw NullPointerException()
        }
        resolveComponent()
        throw NullPointerException()
    }

    /**
     * Writes size bytes into a Latin-1 string: the first is base * 3 + 66, and each later one
     * subtracts the next nameTable byte from the one before, reading from index offset * 2 + 4.
     */
    private fun decodeName(offset: Short, base: Byte, lengthSeed: Byte, out: Array<Any?>) {
        val table = nameTable
        var value = base * 3 + 66
        // Every caller in this object passes lengthSeed 0, so size is 1 and the loop returns after
        // the first byte without reading nameTable.
        val size = lengthSeed * 4 + 1
        var index = offset * 2 + 4
        val chars = ByteArray(size)
        var position = 0
        // With no table the start value is replaced by size minus the start index, and that index
        // moves on by one.
        if (table == null) {
            value = -index + size
            index++
        }
        while (true) {
            chars[position] = value.toByte()
            if (++position == size) {
                // Each byte becomes the char of the same code (high byte zero).
                out[0] = String(chars, Charsets.ISO_8859_1)
                return
            }
            val next = table!![index]
            index++
            value = -next + value
        }
    }

    /**
     * Gives decodeName an empty table and sets nameSeed; init runs it before initTables.
     */
    private fun initNameTable() {
        nameTable = ByteArray(0)
        nameSeed = 213
    }
}
