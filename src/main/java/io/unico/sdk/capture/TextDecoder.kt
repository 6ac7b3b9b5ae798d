/*
 * Holds a string fetched from a ValueLoader and rebuilds strings from encoded tables. loadValue
 * suspends on click.load(), keeps the answer in name and returns it, so cachedValue can hand back
 * that string later without loading again. The companion keeps static state shared by every
 * instance: counters updated on each call, tables set by initTables during companion
 * initialization, and key integers combined with MASK. decodeText resolves helper methods through
 * ReflectionCache and stores each Method in ReflectionCache.values under a fixed integer key, so
 * later calls skip the lookup; decodeName builds the method names used for some of those lookups.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Each instance caches one value of its own, while the companion's counters and tables are shared
 * across all instances.
 */
class TextDecoder(private val click: ValueLoader) : ValueSource {

    /**
     * Null until a loadValue call completes; in this class only loadValue writes it and
     * cachedValue reads it.
     */
    private var name: String? = null

    /**
     * Returns whatever the last loadValue stored without calling the loader. With callState at its
     * initial 1, counter is 112, which is even, so the stored name is returned.
     */
    override fun cachedValue(): String? {
        val counter = callState + 111
        callCounter = counter % 128
        if (counter % 2 == 0) {
            return name
        }
        throw NullPointerException()
    }

    /**
     * Calls click.load() on the caller's coroutine and stores the answer in name before returning
     * it; if load throws, the assignment does not happen and name keeps its earlier value.
     */
    override suspend fun loadValue(): String? {
        val entry = callCounter + 67
        callState = entry % 128
        name = click.load()
        val result = name
        val counter = callCounter + 121
        callState = counter % 128
        return result
    }

    companion object {
        // 0xbf18f3c8c733225a as a signed Long
        private const val MASK = -0x40e70c3738ccdda6L

        /**
         * Set by initTables; decodeName reads nameTable, and decodeText takes the low three bits
         * of nameSeed as a name index, which for 169 is 1.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0

        /**
         * Runs during companion initialization, after nameTable and nameSeed have their defaults
         * and before the fields declared below are initialized.
         */
        init {
            initTables()
        }

        private var encodedShorts: ShortArray? = null

        // Opaque counters; their parity keeps the throwing branches unreachable.
        private var decodeCounter = 0
        private var decodeState = 1
        private var callCounter = 0
        private var callState = 1

        /**
         * offsetKey and lengthKey are XORed with MASK and truncated to Int where decodeText uses
         * them directly; lengthKey, offsetKey and charKey are also passed unchanged to reflective
         * helpers.
         */
        private var offsetKey = 1399541157
        private var lengthKey = -952950217
        private var charKey = -41150273
        /**
         * While this is non-null, decodeText takes the byte branches instead of reading
         * encodedShorts.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()

        // Decodes an obfuscated string from the encoded tables into out[0].
        private fun decodeText(xorKey: Byte, addend: Short, seed: Int, offset: Int, lengthInput: Int, out: Array<Any?>) {
            // result carries index, current, previous and position through the reflective call and
            // the loop; builder gathers the output characters.
            val result = DeviceInfoResult()
            val builder = StringBuilder()
            val lengthKeyValue = lengthKey
            // The length comes from a two-int helper invoked reflectively with lengthInput and
            // lengthKey; its Method is cached under key 210189728 and reused by the offset lookup
            // further down.
            var length: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthKeyValue
                args[0] = lengthInput
                val values = ReflectionCache.values
                var method = values[210189728]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        103 - (ViewConfiguration.getTapTimeout() shr 16),
                        View.combineMeasuredStates(0, 0) + 38,
                        Drawable.resolveOpacity(0, 0).toChar()
                    ) as Class<*>
                    method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values[210189728] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // reflective failures surface as their underlying cause
                throw e.cause ?: e
            }
            val readsBytes: Boolean
            // A length of -1 means the real length must be read from the tables, which switches on
            // the byte-reading path.
            if (length == -1) {
                val counter = decodeState + 37
                decodeCounter = counter % 128
                readsBytes = true
            } else {
                readsBytes = false
            }
            if (readsBytes) {
                // Each byte is passed through a one-int helper cached under key -1125455567; the
                // results go into a new array, so encodedBytes itself is left unchanged.
                var table = encodedBytes
                if (table != null) {
                    val tableLength = table.size
                    val decoded = ByteArray(tableLength)
                    for (index in 0 until tableLength) {
                        val encoded = table[index]
                        val byteValue: Byte = try {
                            val args = arrayOf<Any?>(encoded.toInt())
                            val values = ReflectionCache.values
                            var method = values[-1125455567]
                            if (method == null) {
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val cls = ReflectionCache.loadClass(
                                    (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 1818,
                                    TextUtils.getOffsetBefore("", 0) + 33,
                                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                                ) as Class<*>
                                // The helper's name is built by decodeName; with nameSeed 169 the
                                // arguments are index 1, offset -1 and unit count 0.
                                val nameIndex = (nameSeed and 7).toByte()
                                val negated = (-nameIndex).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameIndex.toInt(), negated.toShort(), (negated + 1).toByte().toInt(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                values[-1125455567] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = byteValue
                    }
                    table = decoded
                }
                // The table index comes from offset and offsetKey via the helper cached under
                // 210189728. The raw table byte and lengthKey, each XORed with MASK, are added and
                // the sum is wrapped to a signed byte, so the length ends up in -128..127.
                if (table != null) {
                    val rawTable = encodedBytes
                    val offsetKeyValue = offsetKey
                    val tableIndex: Int = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = offsetKeyValue
                        args[0] = offset
                        val values = ReflectionCache.values
                        var method = values[210189728]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                103 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 38,
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                            ) as Class<*>
                            method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            values[210189728] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((rawTable!![tableIndex].toLong() xor MASK).toInt().toByte() +
                            (lengthKey.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    // Same derivation over encodedShorts, with the sum wrapped to a signed 16-bit
                    // value.
                    length = ((encodedShorts!![offset + (offsetKey.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (lengthKey.toLong() xor MASK).toInt()).toShort().toInt()
                    val counter = decodeState + 67
                    decodeCounter = counter % 128
                }
            }
            // A length of zero or less skips decoding, so out[0] receives an empty string.
            if (length > 0) {
                val counter = decodeCounter + 19
                var state = counter % 128
                decodeState = state
                // Characters are read backwards from this start index, one slot per character, and
                // the byte path starts one slot higher. Example: offset 10, length 4 and offset
                // term k give start 12+k, and index 13+k on the byte path.
                val start = offset + length - 2 + (offsetKey.toLong() xor MASK).toInt()
                val extra: Int
                if (readsBytes) {
                    state += 5
                    decodeCounter = state % 128
                    extra = 1
                } else {
                    extra = 0
                }
                result.index = start + extra
                val charKeyValue = charKey
                // The first character comes from a four-argument helper cached under key
                // 1462324301 that receives result, seed, charKey and builder; its return value
                // must be a StringBuilder, or the cast below throws.
                val appended: Any? = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = charKeyValue
                    args[1] = seed
                    args[0] = result
                    val values = ReflectionCache.values
                    var method = values[1462324301]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val classIndex = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 2855
                        val nameLength = 38 - (android.os.Process.myTid() shr 22)
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = ReflectionCache.loadClass(
                            classIndex,
                            nameLength,
                            (63891 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        // This lookup's name is built by decodeName with index 0, offset -1 and
                        // unit count 0.
                        val nameIndex: Byte = 0
                        val negated = (nameIndex - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(nameIndex.toInt(), negated.toShort(), (negated + 1).toByte().toInt(), nameOut)
                        val methodName = nameOut[0] as String
                        method = cls.getMethod(
                            methodName,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        values[1462324301] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(result.current)
                result.previous = result.current
                // Whether encodedBytes is non-null picks the branch inside the loop, which reads
                // encodedBytes or encodedShorts directly and applies MASK per character.
                var table = encodedBytes
                if (table != null) {
                    val tableLength = table.size
                    val decoded = ByteArray(tableLength)
                    for (index in 0 until tableLength) {
                        decoded[index] = (table[index].toLong() xor MASK).toInt().toByte()
                    }
                    table = decoded
                }
                val useBytes = table != null
                // Position starts at 1 because the first character is already in the builder, so
                // the loop adds length-1 more.
                result.position = 1
                // Each step takes the next encoded value while moving index down, adds addend,
                // wraps to the table's width, XORs with xorKey and adds the previous character's
                // code. Example: previous 'A' (65), encoded 3, addend 2 and xorKey 1 give (5 xor
                // 1) = 4, so current is 69, 'E'.
                while (result.position < length) {
                    val loopCounter = decodeCounter + 83
                    decodeState = loopCounter % 128
                    if (loopCounter % 2 == 0) {
                        throw NullPointerException()
                    }
                    if (!useBytes) {
                        val encoded = (encodedShorts!![result.index--].toLong() xor MASK).toInt().toShort()
                        result.current = (result.previous.code + ((encoded + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val encoded = (encodedBytes!![result.index--].toLong() xor MASK).toInt().toByte()
                        result.current = (result.previous.code + ((encoded + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(result.current)
                    result.previous = result.current
                    result.position++
                    val stepCounter = decodeCounter + 53
                    decodeState = stepCounter % 128
                }
            }
            // Callers read the decoded text from out[0]; it is empty when no characters were
            // produced.
            out[0] = builder.toString()
        }

        // Builds a reflective method name from nameTable into out[0].
        private fun decodeName(baseIndex: Int, offset: Short, lengthUnits: Int, out: Array<Any?>) {
            // Writes lengthUnits*4+1 bytes: the first is 69 - baseIndex*3, and each later byte
            // adds the next nameTable entry, starting at index offset+5. For lengthUnits 2 that is
            // 9 bytes drawing on eight entries, offset+5 through offset+12.
            var tableIndex = offset + 4
            val table = nameTable
            val length = lengthUnits * 4 + 1
            var value = 69 - baseIndex * 3
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            // With a null table the first byte is raised by last; only a one-byte name
            // (lengthUnits 0) finishes without reading the table, since table!! throws otherwise.
            if (table == null) {
                value += last
            }
            while (true) {
                tableIndex++
                bytes[position] = value.toByte()
                if (position == last) {
                    // each byte becomes the char with the same low eight bits
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += table!![tableIndex]
            }
        }

        /**
         * Called from the companion's init block; it sets the nameTable and nameSeed values that
         * decodeName and decodeText read.
         */
        internal fun initTables() {
            nameTable = byteArrayOf()
            nameSeed = 169
        }
    }
}
