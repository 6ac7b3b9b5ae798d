/*
 * Holds two strings and builds its text form from character arrays transformed at runtime.
 * toString calls decryptChars twice, once for a prefix and once for a separator. decryptChars maps
 * each table character, then transforms each position through static methods found by reflection,
 * and afterwards may rotate, reverse and shift the result. decodeString builds some of those
 * method names from decodeTable. Resolved Method objects are stored in ReflectionCache.values
 * under fixed integer keys, so each lookup runs only while its key is still empty.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * equals, hashCode and copy come from first and second, while toString is overridden below to
 * insert the computed prefix and separator.
 */
data class EncodedStrings(
    private val first: String,
    private val second: String
) {
    companion object {
        /**
         * decodeString reads this table, and when it is null decodeString starts its key
         * differently.
         */
        private var decodeTable: ByteArray? = null
        private var decodeOffset = 0
        /**
         * Source characters for decryptChars; the slice taken from them is set by offsets[0] and
         * offsets[1].
         */
        private var encodedChars = CharArray(0)

        init {
            initDecodeTable()
        }

        /**
         * offsets holds start, length, shift and rotation in that order. Each byte of the encoded
         * input chooses the helper for the character at the same position. The finished string
         * goes into outputs[0].
         */
        private fun decryptChars(input: String?, offsets: IntArray, reverse: Boolean, outputs: Array<Any?>) {
            val buf = if (input != null) (input as java.lang.String).getBytes("") else null
            val holder = IndexHolder()
            val start = offsets[0]
            val length = offsets[1]
            val shift = offsets[2]
            val rotation = offsets[3]

            // every table char is first mapped through a runtime-resolved helper
            var table = encodedChars
            // Mapping into a new array leaves encodedChars itself unchanged.
            val mapped = CharArray(table.size)
            for (i in table.indices) {
                val c = table[i]
                val mappedChar: Char
                try {
                    val args = arrayOf<Any?>(c.code)
                    val cache = ReflectionCache.values
                    // The Method is resolved and stored only on a cache miss; later calls reuse
                    // the stored one.
                    var method = cache[183929420]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val loaded = ReflectionCache.loadClass(
                            1048 - (Process.myPid() shr 22),
                            KeyEvent.normalizeMetaState(0) + 60,
                            ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 7349).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any?>(1)
                        decodeString(0, 0, 2, nameOut)
                        method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[183929420] = method
                    }
                    // A null receiver means the resolved method is static, and its boxed result is
                    // cast to Char.
                    mappedChar = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in another exception, so the cause is
                    // rethrown when one is present.
                    throw e.cause ?: e
                }
                mapped[i] = mappedChar
            }
            table = mapped

            var result = CharArray(length)
            // start + length must lie within the mapped table, or arraycopy throws.
            System.arraycopy(table, start, result, 0, length)

            if (buf != null) {
                val decrypted = CharArray(length)
                holder.index = 0
                // Starts as the zero character, then becomes each decoded character in turn, so
                // every position depends on the one decoded before it.
                var currentKey = '\u0000'
                while (true) {
                    val index = holder.index
                    if (index >= length) {
                        result = decrypted
                        break
                    }
                    // An input byte equal to 1 selects the helper cached under -1886657437; any
                    // other value selects the one under 1583391445.
                    if (buf[index].toInt() != 1) {
                        val c = result[index]
                        val decodedChar: Char
                        try {
                            val args = arrayOf<Any?>(c.code, currentKey.code)
                            val cache = ReflectionCache.values
                            var method = cache[1583391445]
                            if (method == null) {
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val loaded = ReflectionCache.loadClass(
                                    2969 - TextUtils.indexOf("", '0', 0, 0),
                                    44 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                    TextUtils.getCapsMode("", 0, 0).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any?>(1)
                                decodeString(0, 0, 0, nameOut)
                                method = loaded.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[1583391445] = method
                            }
                            decodedChar = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decrypted[index] = decodedChar
                    } else {
                        val c = result[index]
                        val decodedChar: Char
                        try {
                            val args = arrayOf<Any?>(c.code, currentKey.code)
                            val cache = ReflectionCache.values
                            var method = cache[-1886657437]
                            if (method == null) {
                                val loaded = ReflectionCache.loadClass(
                                    963 - View.MeasureSpec.getMode(0),
                                    (Process.myPid() shr 22) + 43,
                                    AndroidCharacter.getMirror('0') - 48
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any?>(1)
                                decodeString(0, 0, 1, nameOut)
                                method = loaded.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1886657437] = method
                            }
                            decodedChar = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decrypted[index] = decodedChar
                    }

                    // This reads the character just decoded before the helper moves the index on.
                    currentKey = decrypted[holder.index]
                    // the resolved helper advances holder.index
                    try {
                        // The loop ends only once the helper has moved holder.index to length or
                        // beyond.
                        val args = arrayOf<Any?>(holder, holder)
                        val cache = ReflectionCache.values
                        var method = cache[-1833498568]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                Color.blue(0) + 141,
                                TextUtils.getOffsetBefore("", 0) + 34,
                                ExpandableListView.getPackedPositionType(0L).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-1833498568] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Rotates left by rotation. For example, length 5 and rotation 2 give delta 3, so
            // "abcde" becomes "cdeab".
            if (rotation > 0) {
                val moved = CharArray(length)
                System.arraycopy(result, 0, moved, 0, length)
                val delta = length - rotation
                System.arraycopy(moved, 0, result, delta, rotation)
                System.arraycopy(moved, rotation, result, 0, delta)
            }

            // Reversal runs after the rotation, so the order of these two steps changes the
            // output.
            if (reverse) {
                val reversed = CharArray(length)
                holder.index = 0
                while (holder.index < length) {
                    reversed[holder.index] = result[length - holder.index - 1]
                    holder.index++
                }
                result = reversed
            }

            // Subtracts offsets[2] from each character code; with a shift of 3, 'd' becomes 'a'.
            if (shift > 0) {
                holder.index = 0
                while (holder.index < length) {
                    result[holder.index] = result[holder.index] - offsets[2]
                    holder.index++
                }
            }

            outputs[0] = String(result)
        }

        /**
         * Builds idxB * 3 + 1 bytes. The first byte is key, and each later byte adds the next
         * decodeTable entry to the running key. With idxB 0, the result is one byte equal to idxC
         * + 108 and the table is never read, which is the case for all three calls in
         * decryptChars.
         */
        private fun decodeString(idxA: Int, idxB: Byte, idxC: Byte, outputs: Array<Any?>) {
            val table = decodeTable
            val size = idxB * 3 + 1
            var position = idxA * 3 + 4
            var key = idxC + 108
            val buffer = ByteArray(size)
            val last = size - 1

            // Without a table, the key starts at last + position and reading begins one entry
            // later.
            if (table == null) {
                key = last + position
                position++
            }

            var i = 0
            while (true) {
                // toByte keeps only the low 8 bits of the running key. ISO_8859_1 then turns each
                // byte into exactly one character.
                buffer[i] = key.toByte()
                if (i == last) {
                    outputs[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                i++
                key += table!![position]
                position++
            }
        }

        /**
         * Runs from the companion init block, before any decode call can reach decodeTable.
         */
        private fun initDecodeTable() {
            decodeTable = ByteArray(0)
            decodeOffset = 184
        }
    }

    /**
     * Public accessors, because the constructor properties are private.
     */
    fun first(): String = first

    fun second(): String = second

    /**
     * The prefix comes from a reversed decode and the separator from an unreversed one. Both are
     * interned, so equal results share one String instance. The output is prefix, first,
     * separator, second.
     */
    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any?>(1)
        decryptChars("", intArrayOf(), true, prefixOut)
        val prefix = (prefixOut[0] as java.lang.String).intern()
        val separatorOut = arrayOfNulls<Any?>(1)
        decryptChars("", intArrayOf(), false, separatorOut)
        return prefix + first + (separatorOut[0] as java.lang.String).intern() + second + ""
    }
}
