/*
 * Turns integer and byte arguments into a string one char at a time, where each char after the
 * first is the previous char plus a table value that is shifted and masked. The char count comes
 * from a reflective lookup on the length argument or, when that lookup returns -1, from a table
 * entry. Methods found by reflection are cached in ReflectionCache.values under fixed keys, with
 * their names built by decodeName. Table entries are stored masked with XOR_KEY and unmasked as
 * they are read. MediaFiles uses decode to build the prefix of an output file name.
 */
package io.unico.internal

import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

internal object FrameDropNames {
    /**
     * Entries are unmasked by widening to Long, applying xor with this key and narrowing again, so
     * only the low 32, 16 or 8 bits of the key affect a given read.
     */
    private const val XOR_KEY = -5994002279852993570L

    private var nameTable: ByteArray? = null
    private var nameTableKey: Int = 0
    /**
     * Short entries, read from high index to low, used for the chars when no byte table is
     * present.
     */
    private var positionTable: ShortArray? = null
    private var decodeCounter: Int = 0
    private var decodeState: Int = 0
    /**
     * offsetKey, lengthKey and chainKey are mixed into the start position, the char count and the
     * call that yields the first char.
     */
    private var offsetKey: Int = 0
    private var lengthKey: Int = 0
    private var chainKey: Int = 0
    private var byteTable: ByteArray? = null

    init {
        initNameTable()
        decodeCounter = 0
        decodeState = 1
        offsetKey = 9805427
        lengthKey = 511382525
        chainKey = -361809687
        byteTable = byteArrayOf()
    }

    // Decodes an obfuscated string where every char is derived from the previous one.
    fun decode(step: Int, mask: Byte, offset: Int, length: Int, shift: Short, out: Array<Any?>) {
        // state carries the position, the current and previous char and the step count through the
        // loop. builder collects the chars and becomes out[0], so a count of zero or less produces
        // a string with no chars.
        val state = CipherState()
        val builder = StringBuilder()
        val key = lengthKey
        try {
            val methods = ReflectionCache.values
            var lookup = methods[1254337234]
            if (lookup == null) {
                val type = ReflectionCache.loadClass(
                    View.combineMeasuredStates(0, 0) + 2915,
                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                    37 - TextUtils.indexOf("", '0')
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(3, 0, 0, name)
                lookup = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods[1254337234] = lookup
            }
            // A count of -1 from the lookup means the length is not given directly and has to be
            // read from a table.
            var count = (lookup as Method).invoke(null, length, key) as Int
            val fromTable = count == -1
            // byteTable is first mapped byte by byte through a cached reflective method; the
            // counter's parity decides whether mapping starts at index 0 or 1.
            if (fromTable) {
                var table = byteTable
                if (table != null) {
                    val next = decodeCounter + 19
                    decodeState = next % 128
                    val size = table.size
                    val decoded = ByteArray(size)
                    var index = if (next % 2 == 0) 1 else 0
                    while (index < size) {
                        val value = table[index]
                        var convert = methods[393966906]
                        if (convert == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0, 0) + 1577,
                                TextUtils.getOffsetBefore("", 0).toChar(),
                                Process.getGidForName("") + 68
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(2, 0, 0, name)
                            convert = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[393966906] = convert
                        }
                        decoded[index] = (convert as Method).invoke(null, value.toInt()) as Byte
                        index++
                    }
                    table = decoded
                }
                // With a byte table, count is the entry at the looked-up position, unmasked and
                // added to the unmasked lengthKey, then narrowed to a byte, so it falls in
                // -128..127. Without a byte table it comes from positionTable and is narrowed to a
                // short.
                if (table != null) {
                    val original = byteTable
                    var positionLookup = methods[1254337234]
                    if (positionLookup == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 2915,
                            (TextUtils.indexOf("", '0') + 1).toChar(),
                            86 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(3, 0, 0, name)
                        positionLookup = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[1254337234] = positionLookup
                    }
                    val position = (positionLookup as Method).invoke(null, offset, offsetKey) as Int
                    count = ((original!![position].toLong() xor XOR_KEY).toInt().toByte() +
                            (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    count = ((positionTable!![offset + (offsetKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            if (count > 0) {
                // The read position starts near offset + count and goes down by one per char, so
                // the table is consumed from high index to low; a count taken from a table starts
                // one position higher.
                val start = offset + count - 2 + (offsetKey.toLong() xor XOR_KEY).toInt()
                val extra: Int
                if (fromTable) {
                    decodeState = (decodeCounter + 105) % 128
                    extra = 1
                } else {
                    extra = 0
                }
                state.position = start + extra
                var chain = methods[2050661403]
                if (chain == null) {
                    val type = ReflectionCache.loadClass(
                        1076 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        (ExpandableListView.getPackedPositionChild(0L) + 28930).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 53
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    chain = type.getMethod(
                        name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Any::class.java
                    )
                    methods[2050661403] = chain
                }
                // The chain method receives state, step, chainKey and builder and returns the
                // builder, and the first char is then taken from state.current.
                val first = (chain as Method).invoke(null, state, step, chainKey, builder)
                (first as StringBuilder).append(state.current)
                state.previous = state.current
                var table = byteTable
                // This unmasked copy only decides useBytes; the loop below reads byteTable itself
                // and unmasks each entry as it goes.
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (table[index].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    table = decoded
                }
                val useBytes = table != null
                state.step = 1
                // Adds count - 1 more chars for count in total; for count = 3 the loop runs with
                // step 1 and step 2.
                while (state.step < count) {
                    var counter = (decodeState + 37) % 128
                    decodeCounter = counter
                    if (!useBytes) {
                        val value = (positionTable!![state.position--].toLong() xor XOR_KEY).toInt().toShort()
                        // Each new char is previous + ((value + shift) xor mask); for example
                        // previous 65, value + shift = 3 and mask = 1 give 3 xor 1 = 2, so the
                        // next char code is 67.
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    } else {
                        counter += 5
                        decodeState = counter % 128
                        if (counter % 2 == 0) {
                            val position = state.position
                            state.position = position shl 1
                            val value = (byteTable!![position] + XOR_KEY).toInt().toByte()
                            state.current = (state.previous.code % ((value * shift).toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            val value = (byteTable!![state.position--].toLong() xor XOR_KEY).toInt().toByte()
                            state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                        }
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.step++
                }
            }
            val result = builder.toString()
            decodeCounter = (decodeState + 23) % 128
            out[0] = result
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Builds a string of 1 - extra * 3 bytes in ISO-8859-1, whose first byte comes from base and
     * whose later bytes each add the next nameTable entry to the running value. Every call in
     * decode passes extra = 0, so each name has a single byte and nameTable is never read.
     */
    private fun decodeName(base: Short, start: Int, extra: Short, out: Array<Any?>) {
        var value = 106 - base
        val size = 1 - extra * 3
        val table = nameTable
        var position = 4 - start * 3
        val bytes = ByteArray(size)
        val last = size - 1
        if (table == null) {
            value += position
            position++
        }
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            val nextIndex = index + 1
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += table!![position]
            position++
            index = nextIndex
        }
    }

    /**
     * Runs first in init so nameTable is assigned before any decode call.
     */
    private fun initNameTable() {
        nameTable = byteArrayOf()
        nameTableKey = 200
    }
}
