/*
 * Supplies a CaptureDependency: invoke delegates to resolve, which returns the instance registered
 * in ServiceLocator and otherwise throws NotImplementedError whose message is the type's simple
 * name followed by text rebuilt at runtime. That text comes from decodeString, which unmasks
 * stored table entries with XOR_MASK, calls static helpers found by reflection and cached in
 * ReflectionCache.values, and collects characters in a StringBuilder. decodeChunk produces the
 * names of some of those helpers from chunkKey. The init block must run initKeys and initTables
 * before any decoding, because both decoders read the key, seeds and tables those methods set.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Being a Kotlin object, there is one lazily initialised instance, and implementing the function
 * type lets it be passed wherever a provider lambda is expected.
 */
internal object ClassNameLookup : () -> CaptureDependency {

    // Mask applied to every table entry and seed before use.
    private const val XOR_MASK = -0x40e70c3738ccdda6L

    /**
     * Read by decodeChunk at computed positions; decodeString also reads its entry 2 to derive the
     * seeds it hands to decodeChunk.
     */
    private var chunkKey: ByteArray? = null
    private var keySeed = 0
    /**
     * Masked with XOR_MASK, then added to the offsets used to index encodedTable or shortTable.
     */
    private var indexBase = 0
    private var seedA = 0
    /**
     * Masked and added into the decoded length, and also passed unmasked to the helper that
     * computes it.
     */
    private var seedB = 0
    /**
     * 16-bit entries, read only when encodedTable is null.
     */
    private var shortTable: ShortArray? = null
    private var encodedTable: ByteArray? = null
    /**
     * These four step values are always reduced modulo 128, so they stay in 0..127; the only place
     * they affect output is the parity test in decodeString.
     */
    private var stateA = 0
    private var counterA = 0
    private var stateB = 0
    private var counterB = 0

    init {
        // Keys first, then tables: nothing in between reads them, but both must be set before
        // resolve can decode anything.
        initKeys()
        stateA = 0
        stateB = 1
        counterA = 0
        counterB = 1
        initTables()
        // counterA is still 0 here, so counterB becomes 93.
        val step = counterA + 93
        counterB = step % 128
    }

    // Rebuilds an obfuscated string into out[0]; helper methods are resolved reflectively.
    private fun decodeString(key: Byte, delta: Short, seed: Int, offset: Int, lengthCode: Int, out: Array<Any?>) {
        // result carries index, counter, current and previous across the steps, so the helper
        // invoked later can seed the first character and the loop can continue from it.
        val result = DeviceInfoResult()
        val builder = StringBuilder()
        val lengthSeed = seedB
        var length = try {
            val args = arrayOf<Any?>(lengthCode, lengthSeed)
            val values = ReflectionCache.values
            // The same cache key is used again below, so whichever lookup runs first fills the
            // entry and the later one skips its class loading.
            var method = values[210189728]
            if (method == null) {
                val classId = TextUtils.indexOf("", '0', 0) + 104
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val c = ReflectionCache.loadClass(
                    classId,
                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 38,
                    (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                ) as Class<*>
                method = c.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                values.put(210189728, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps anything the target throws in an InvocationTargetException;
            // rethrowing the cause makes callers see the original exception.
            throw e.cause ?: e
        }
        // A helper result of -1 switches to reading the length from the tables; any other value is
        // used as the length directly.
        val marker = if (length == -1) 61 else 40
        val fromTable: Int
        if (marker != 40) {
            fromTable = 1
        } else {
            val step = stateA + 99
            stateB = step % 128
            fromTable = 0
        }
        if (fromTable != 0) {
            var table = encodedTable
            if (table != null) {
                val size = table.size
                val decoded = ByteArray(size)
                for (index in 0 until size) {
                    val raw = table[index]
                    val value = try {
                        val args = arrayOf<Any?>(raw.toInt())
                        val values = ReflectionCache.values
                        var method = values[-1125455567]
                        if (method == null) {
                            val classId = (ViewConfiguration.getFadingEdgeLength() shr 16) + 1819
                            val nameLength = 33 - KeyEvent.keyCodeFromString("")
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val c = ReflectionCache.loadClass(
                                classId,
                                nameLength,
                                (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar(),
                            ) as Class<*>
                            // Method names for these reflective helpers are not stored as
                            // literals; they come from decodeChunk, seeded from chunkKey entry 2.
                            val first = (-chunkKey!![2]).toByte()
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(first.toInt(), second.toShort(), second.toInt(), name)
                            method = c.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values.put(-1125455567, method)
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                table = decoded
            }
            if (table != null) {
                // The length is read from the stored table, not from the per-entry converted copy
                // built just above.
                val source = encodedTable!!
                val tableIndexSeed = indexBase
                val position = try {
                    val args = arrayOf<Any?>(offset, tableIndexSeed)
                    val values = ReflectionCache.values
                    var method = values[210189728]
                    if (method == null) {
                        val classId = KeyEvent.normalizeMetaState(0) + 103
                        val nameLength = 38 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val c = ReflectionCache.loadClass(
                            classId,
                            nameLength,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                        ) as Class<*>
                        method = c.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values.put(210189728, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The sum is narrowed to a byte, so it wraps: a masked entry of 100 plus a masked
                // seed of 50 gives 150, stored as -106, and no characters are produced.
                length = ((source[position].toLong() xor XOR_MASK).toInt().toByte() +
                    (seedB.toLong() xor XOR_MASK).toInt()).toByte().toInt()
            } else {
                length = ((shortTable!![offset + (indexBase.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                    .toInt().toShort() + (seedB.toLong() xor XOR_MASK).toInt()).toShort().toInt()
            }
        }
        // A zero or negative length leaves the builder empty, so out[0] receives an empty string.
        if (length > 0) {
            // Characters after the first are read backwards from this index; with offset 10,
            // length 5, a masked base of 0 and table mode, it starts at 14.
            result.index = offset + length - 2 + (indexBase.toLong() xor XOR_MASK).toInt() +
                (if (fromTable != 0) 1 else 0)
            val builderSeed = seedA
            val target = try {
                val args = arrayOf<Any?>(result, seed, builderSeed, builder)
                val values = ReflectionCache.values
                var method = values[1462324301]
                if (method == null) {
                    val c = ReflectionCache.loadClass(
                        MotionEvent.axisFromString("") + 2857,
                        (ViewConfiguration.getTapTimeout() shr 16) + 38,
                        (63891 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                    ) as Class<*>
                    val first = (chunkKey!![2] + 1).toByte()
                    val second = first
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(first.toInt(), second.toShort(), second.toInt(), name)
                    method = c.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                    )
                    values.put(1462324301, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (target as StringBuilder).append(result.current)
            result.previous = result.current
            var table = encodedTable
            if (table != null) {
                val step = stateB + 119
                stateA = step % 128
                val size: Int
                val decoded: ByteArray
                var index: Int
                // Only the parity of the step decides whether the copy starts at 0 or 1; with
                // stateB at 1, step is 120, so it starts at 0.
                if (step % 2 != 0) {
                    size = table.size
                    decoded = ByteArray(size)
                    index = 1
                } else {
                    size = table.size
                    decoded = ByteArray(size)
                    index = 0
                }
                while (index < size) {
                    decoded[index] = (table[index].toLong() xor XOR_MASK).toInt().toByte()
                    index++
                }
                val next = stateA + 77
                stateB = next % 128
                table = decoded
            }
            // This flag only tests whether a table exists; the loop below reads and unmasks
            // encodedTable itself.
            val useTable = if (table != null) 1 else 0
            var counter = 1
            // Runs length - 1 times, since the first character came from the helper, so the output
            // holds exactly length characters.
            while (true) {
                result.counter = counter
                if (result.counter >= length) {
                    break
                }
                if (useTable != 0) {
                    val raw = (encodedTable!![result.index--].toLong() xor XOR_MASK).toInt().toByte()
                    // Each character is an offset from the previous one: previous 'A' (65) with a
                    // narrowed raw + delta of 5 and key 3 adds 5 xor 3 = 6, giving 'G'.
                    result.current = (result.previous.code + ((raw + delta).toByte().toInt() xor key.toInt())).toChar()
                } else {
                    val raw = (shortTable!![result.index--].toLong() xor XOR_MASK).toInt().toShort()
                    result.current = (result.previous.code + ((raw + delta).toShort().toInt() xor key.toInt())).toChar()
                }
                builder.append(result.current)
                result.previous = result.current
                counter = result.counter + 1
            }
        }
        out[0] = builder.toString()
    }

    internal fun initTables() {
        indexBase = 769949275
        seedB = -952950153
        seedA = 1467656609
        encodedTable = byteArrayOf()
    }

    override fun invoke(): CaptureDependency {
        // The counter updates around resolve leave its result unchanged.
        val step = counterA + 107
        counterB = step % 128
        val dependency = resolve()
        val next = counterA + 117
        counterB = next % 128
        return dependency
    }

    fun resolve(): CaptureDependency {
        val step = counterB + 39
        counterA = step % 128
        // A registered instance short-circuits everything, and no decoding happens on this path.
        val instance = ServiceLocator.get(CaptureDependency::class)
        if (instance != null) {
            val found = instance as CaptureDependency
            val next = counterB + 41
            counterA = next % 128
            return found
        }
        // simpleName is nullable, and concatenating a null name yields the text "null" ahead of
        // the decoded part.
        val name = CaptureDependency::class.simpleName
        // Every decoding argument is computed from framework calls at the point of use, not held
        // in constants.
        val key = (ViewConfiguration.getTouchSlop() shr 8).toByte()
        val delta = (-42 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toShort()
        val origin = PointF.length(0.0f, 0.0f)
        val seed = (if (origin > 0.0f) 1 else if (origin == 0.0f) 0 else -1) + 1874228261
        val offset = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 354985054
        val lengthCode = View.MeasureSpec.getMode(0) - 17
        val out = arrayOfNulls<Any>(1)
        decodeString(key, delta, seed, offset, lengthCode, out)
        // Interning returns the canonical String instance; the throw means this path never returns
        // a value.
        throw NotImplementedError(name + (out[0] as String).intern())
    }

    // Builds a reflective method name from chunkKey into out[0].
    private fun decodeChunk(seed: Int, sizeSeed: Short, offsetSeed: Int, out: Array<Any?>) {
        // Positions, size and starting value are linear in the arguments: with sizeSeed -2 the
        // result has 5 bytes, and offsetSeed 1 starts reading chunkKey at position 1.
        var position = 4 - offsetSeed * 3
        val key = chunkKey
        // sizeSeed must be 0 or less so the size is at least 1; otherwise the array allocation or
        // the first write fails.
        val size = 1 - sizeSeed * 2
        var value = 69 - seed * 3
        val decoded = ByteArray(size)
        val last = size - 1
        var index: Int
        if (key == null) {
            value = -value + last
            index = 0
            position++
        } else {
            index = 0
        }
        while (true) {
            decoded[index] = value.toByte()
            val next = index + 1
            // The check comes after the write, so the last byte is filled before the string is
            // built.
            if (index == last) {
                // ISO-8859-1 maps each byte to one char, so the name has exactly size characters.
                out[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            // Each next byte is the running value minus the following key byte, so every byte
            // depends on all the key bytes before it.
            value = -key!![position] + value
            index = next
            position++
        }
    }

    internal fun initKeys() {
        chunkKey = byteArrayOf()
        // Assigned here but not read anywhere in this object.
        keySeed = 13
    }
}
