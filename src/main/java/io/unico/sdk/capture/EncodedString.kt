/*
 * Pairs a text with an owner object and compares, hashes and prints them by both fields. toString
 * builds its output from two decoded pieces around the text and owner; each piece comes from the
 * companion's decode. decode runs one round per cipher character over working copies of a key and
 * a table. In each round it calls four static step methods in a fixed order: next index, swap
 * index, mix, swap. Those methods are found by reflection through ReflectionCache, and their names
 * are built by decodeName. The methods share progress through a CipherState.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both fields take part in equality, hashing and the string form, and owner may be any object.
 */
class EncodedString(val text: String, val owner: Any) {
    override operator fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is EncodedString) {
            return false
        }

        // Fields are compared with equals, not identity, so separately built instances with equal
        // text and equal owner are equal.
        val dir = other as EncodedString?
        if (this.text != dir!!.text) {
            return false
        }
        if (this.owner != dir.owner) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        // Mixing with 31 keeps field order significant: a text hash of 1 and an owner hash of 2
        // give 33. Large values wrap around in Int arithmetic.
        result = 31 * result + owner.hashCode()
        return result
    }

    override fun toString(): String {
        // The offset and mask for each decode call are computed from platform readings at call
        // time.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val prefixOffset = elapsedRealtime.compareTo(0L) - 1
        val maxVolume = AudioTrack.getMaxVolume()
        val prefixMask = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 63886).toChar()
        val prefix = arrayOfNulls<Any>(1)
        // decode does not return its string; it writes it into slot 0 of the one-element array.
        decode(prefixOffset, prefixMask, "\u0000\u0000\u0000\u0000",
            "",
            "", prefix)
        // intern returns the pooled instance with the same content, so the concatenation below is
        // unaffected.
        val prefixText = (prefix[0] as String).intern()
        val separatorOffset = TextUtils.lastIndexOf("", '0') - 1308531291
        val separatorMask = KeyEvent.keyCodeFromString("").toChar()
        val separator = arrayOfNulls<Any>(1)
        decode(separatorOffset, separatorMask, "\u0000\u0000\u0000\u0000", "", "", separator)
        // The owner contributes through its own toString.
        return prefixText + this.text + (separator[0] as String).intern() + this.owner + ""
    }

    companion object {
        /**
         * The long, int and char constants below are used only in decode's final XOR; nameTable
         * feeds decodeName.
         */
        private val nameTable: ByteArray? = byteArrayOf()
        private val keyLong: Long = 6839738066101246680L
        private val keyInt: Int = 1521392344
        private val keyChar: Char = '\u51e8'

        // Decrypts a string; the cipher's steps are looked up by reflection and cached.
        private fun decode(
            offset: Int,
            mask: Char,
            tableText: String,
            cipherText: String,
            keyText: String,
            out: Array<Any?>
        ) {
            // keyText needs at least one char for keys[0] and tableText at least three for
            // table[2]; keys is later indexed up to 3 by position % 4.
            val keyChars = keyText.toCharArray()
            val cipher = cipherText.toCharArray()
            val tableChars = tableText.toCharArray()
            val state = CipherState()
            val keys = keyChars.copyOf()
            val table = tableChars.copyOf()
            keys[0] = (keys[0].code xor mask.code).toChar()
            table[2] = (table[2].code + offset).toChar()
            // Each round fills exactly one slot at state.position, so the output length equals the
            // cipher length.
            val result = CharArray(cipher.size)
            state.position = 0
            while (state.position < cipher.size) {
                val cache = ReflectionCache.values
                val nextIndex: Int
                val swapIndex: Int
                try {
                    // Each step method is looked up once and stored under a fixed key in
                    // ReflectionCache.values, so later rounds and later decode calls skip the
                    // lookup.
                    var method = cache[-1733323225]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        // The sign expressions here collapse a float to -1, 0 or 1 before it is
                        // used in the class-lookup arguments.
                        val holder = ReflectionCache.loadClass(
                            1768 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            KeyEvent.getModifierMetaStateMask().toByte() + 53,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val nameOffset = (seed + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toInt(), nameOffset, nameOffset, name)
                        method = holder.getMethod(name[0] as String, Any::class.java)
                        cache[-1733323225] = method
                    }
                    // The method is static, invoked with a null receiver, and reads CipherState to
                    // return an index into table.
                    nextIndex = (method as Method).invoke(null, state) as Int
                    var swapMethod = cache[351683580]
                    if (swapMethod == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val holder = ReflectionCache.loadClass(
                            currentThreadTimeMillis.compareTo(-1L) + 1975,
                            View.MeasureSpec.getSize(0) + 35,
                            (58425 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val nameOffset = (seed.toInt() and 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toInt(), nameOffset, (nameOffset - 5).toByte(), name)
                        swapMethod = holder.getMethod(name[0] as String, Any::class.java)
                        cache[351683580] = swapMethod
                    }
                    // swapIndex addresses both keys and table below, so it must be valid for both
                    // arrays.
                    swapIndex = (swapMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // invoke wraps a step's own exception in InvocationTargetException, and
                    // rethrowing its cause surfaces the original error. Lookup failures have no
                    // cause and are rethrown unchanged.
                    throw e.cause ?: e
                }
                // The key char cycles every four rounds: position 5 uses keys[1].
                val keyProduct = keys[state.position % 4].code * 32718
                val tableChar = table[nextIndex]
                try {
                    var method = cache[1203819248]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val holder = ReflectionCache.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 1726,
                            41 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 27416).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toInt(), (seed.toInt() and 7).toByte(), 0, name)
                        method = holder.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1203819248] = method
                    }
                    (method as Method).invoke(null, state, keyProduct, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val swapProduct = keys[swapIndex].code * 32718
                val swapChar = table[nextIndex]
                val swapped: Char
                try {
                    var method = cache[-439014654]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val holder = ReflectionCache.loadClass(
                            176 - zoomControlsTimeout.compareTo(0L),
                            36 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                        ) as Class<*>
                        method = holder.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-439014654] = method
                    }
                    // The swap step combines the scaled key char with table[nextIndex] and returns
                    // the char that replaces table[swapIndex].
                    swapped = (method as Method).invoke(null, swapProduct, swapChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                table[swapIndex] = swapped
                // state.value is read after the steps have run, and it becomes this round's key
                // char for the output XOR.
                keys[swapIndex] = state.value
                val position = state.position
                val cipherChar = cipher[position]
                // The key char and cipher char are XORed with the constant terms, then
                // toInt().toChar() keeps only the low 16 bits as the output char.
                result[position] = (keys[swapIndex].code.toLong()
                        xor cipherChar.code.toLong()
                        xor (keyLong xor 0x5eeba1885aae9ad8L)
                        xor (keyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong()
                        xor (keyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
                // The advanced position is what the next round's step methods see through state.
                state.position = position + 1
            }
            out[0] = String(result)
        }

        // Builds a reflective method name from the name table.
        private fun decodeName(start: Int, offset: Byte, lengthSeed: Byte, out: Array<Any?>) {
            // lengthSeed sets the output size: 0 gives 1 byte, and -5 gives 1 + 10 = 11 bytes.
            val length = 1 - lengthSeed * 2
            val table = nameTable
            var value = offset + 113
            var position = start + 4
            val bytes = ByteArray(length)
            var index = -1
            val last = length - 1
            if (table == null) {
                // With no table, the starting value is flipped and shifted by the last index
                // instead.
                value = -value + last
                index = -1
            }
            while (true) {
                position = position + 1
                index = index + 1
                // The first byte is written before any table read, so a one-byte name never
                // touches the table.
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO_8859_1 maps each byte to exactly one char from 0 to 255, so the name has
                    // length chars.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each next byte is the previous value minus the table byte at the advancing
                // position; toByte above keeps the low 8 bits.
                value = -table!![position] + value
            }
        }
    }
}
