/*
 * Holds an optional enabled flag and an optional list of ListItem values, compares and hashes them
 * by value, and turns them into a two-entry map or a readable string. The map keys and the text
 * pieces of toString are not literals. They are built on each call by decodeString, which resolves
 * helper methods by reflection, caches them in ReflectionCache under integer ids, and runs a
 * pairwise table substitution followed by a final XOR. decodeName supplies the reflected method
 * name from decodeTable. Every instance and every call shares the companion's tables and key.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Both fields are nullable and are kept as given; equals, hashCode, toMap and toString each handle
 * null themselves rather than replacing it at construction.
 */
class ItemList(
    private val enabled: Boolean?,
    private val items: List<ListItem>?
) {

    /**
     * Converts the items to their map form; a null list gives an empty list.
     */
    private fun convertItems(list: List<ListItem>?): List<Map<String, Any>> {
        // Each element goes through its own toMap, so the result keeps the order of the source
        // list.
        return list?.map { it.toMap() } ?: emptyList()
    }

    /**
     * Two instances are equal when both flags and both lists compare equal by value; two nulls
     * match, but null against non-null does not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemList) return false

        if (enabled != other.enabled) return false
        // List equality compares elements in order through ListItem.equals, so the same items in a
        // different order give false.
        if (items != other.items) return false

        return true
    }

    /**
     * Follows equals: a null field adds 0. Example: enabled = true (hash 1231) and items = null
     * give 31 * 1231 + 0 = 38161.
     */
    override fun hashCode(): Int {
        var result = enabled?.hashCode() ?: 0
        result = 31 * result + (items?.hashCode() ?: 0)
        return result
    }

    fun toMap(): Map<String, Any?> {
        // Keys are rebuilt by decodeString on every call and interned, so repeated calls share one
        // String instance per key; the length and shift arguments are computed from platform calls
        // at runtime.
        val enabledKey = decodeString(
            TextUtils.indexOf("", "") + 6,
            "",
            (64 - (android.os.Process.myTid() shr 22)).toByte()
        ).intern()
        // The sign of the scroll friction picks the length offset: positive adds 1, zero adds 0
        // and negative subtracts 1, before 3 is added.
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val itemsKey = decodeString(
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 3,
            "",
            (59 - View.resolveSize(0, 0)).toByte()
        ).intern()
        // enabled is stored as it is, possibly null, while a null items list becomes an empty list
        // through convertItems.
        return mapOf(
            enabledKey to enabled,
            itemsKey to convertItems(items)
        )
    }

    override fun toString(): String {
        // The result joins a decoded prefix, the flag, a decoded separator and the list's own
        // toString.
        val prefix = decodeString(
            12 - android.os.Process.getGidForName(""),
            "",
            (2 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte()
        ).intern()
        val enabledText = enabled.toString()
        val separator = decodeString(
            TextUtils.lastIndexOf("", '0') + 8,
            "",
            (8 - View.resolveSize(0, 0)).toByte()
        ).intern()
        // String concatenation turns a null flag or a null list into the text null instead of
        // throwing.
        return prefix + enabledText + separator + items + ""
    }

    /**
     * These fields are shared by all instances; decodeString and decodeName read them but never
     * write them.
     */
    companion object {
        private var decodeTable: ByteArray? = byteArrayOf()
        private var decodeTableTag: Int = 181
        private var cipherTable: CharArray? = charArrayOf()
        private var cipherKey: Char = '\u8abd'

        /**
         * Decodes an obfuscated string: the cipher table is mapped through a looked-up method,
         * character pairs are substituted through that table and every character is finally XORed.
         */
        private fun decodeString(length: Int, encoded: String, shift: Byte): String {
            // Each pair at positions i and i + 1 is read from chars, and its result is written to
            // output at the same two positions.
            val chars = encoded.toCharArray()
            val state = CipherState()
            // When cipherTable is set, a local copy is built by passing each char code through the
            // reflected int-to-char method; the shared cipherTable itself is not changed.
            var table = cipherTable
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    mapped[i] = try {
                        // The lookup is lazy: the first call resolves the class and the method
                        // name and stores the Method under this id, and later calls reuse it.
                        var method = ReflectionCache.values.get(461659303)
                        if (method == null) {
                            val resolved = ReflectionCache.loadClass(
                                Drawable.resolveOpacity(0, 0) + 2011,
                                43 - KeyEvent.getDeadChar(0, 0),
                                View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                            ) as Class<*>
                            val nameOffset = (-decodeTable!![2]).toByte()
                            val nameLength = (nameOffset + 1).toByte()
                            method = resolved.getMethod(
                                decodeName(nameOffset.toInt(), nameLength.toShort(), nameLength.toShort()),
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.values.put(461659303, method)
                        }
                        (method as Method).invoke(null, table[i].code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the invoked method; rethrowing the
                        // cause gives the caller the original error.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }

            // width is the grid width, and every table index below is row * width + column. It
            // comes from passing cipherKey through the same cached method id used to map the
            // table.
            val width = try {
                var method = ReflectionCache.values.get(461659303)
                if (method == null) {
                    val resolved = ReflectionCache.loadClass(
                        View.MeasureSpec.getSize(0) + 2011,
                        44 - SystemClock.uptimeMillis().sign,
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                    ) as Class<*>
                    val nameOffset = (-decodeTable!![2]).toByte()
                    val nameLength = (nameOffset + 1).toByte()
                    method = resolved.getMethod(
                        decodeName(nameOffset.toInt(), nameLength.toShort(), nameLength.toShort()),
                        Int::class.javaPrimitiveType
                    )
                    ReflectionCache.values.put(461659303, method)
                }
                ((method as Method).invoke(null, cipherKey.code) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val output = CharArray(length)
            val pairedLength: Int
            // With an odd length the last char has no partner, so it is shifted alone and left out
            // of pairing. Example: length 7 gives pairedLength 6, so positions 0 to 5 are paired
            // and position 6 is only shifted.
            if (length % 2 != 0) {
                pairedLength = length - 1
                output[pairedLength] = (chars[pairedLength].code - shift).toChar()
            } else {
                pairedLength = length
            }

            if (pairedLength > 1) {
                // The reflected helpers receive state, and the row and column fields read after
                // each helper call are taken from it.
                state.index = 0
                while (state.index < pairedLength) {
                    val position = state.index
                    val first = chars[position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    // A pair of identical chars skips the table and is only shifted, like an odd
                    // trailing char.
                    if (first != second) {
                        val lookupColumn = try {
                            var method = ReflectionCache.values.get(-597457912)
                            if (method == null) {
                                val resolved = ReflectionCache.loadClass(
                                    1 - ViewConfiguration.getGlobalActionKeyTimeout().sign,
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 31,
                                    (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                                ) as Class<*>
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = resolved.getMethod(
                                    "",
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType
                                )
                                ReflectionCache.values.put(-597457912, method)
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width, state, state, width,
                                state, state, width, state, state, width,
                                state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        val secondColumn = state.secondColumn
                        // When the returned column equals the second char's column, the first
                        // output comes from the index the next helper returns and the second from
                        // secondRow * width + secondColumn.
                        if (lookupColumn == secondColumn) {
                            val firstIndex = try {
                                var method = ReflectionCache.values.get(-1904893869)
                                if (method == null) {
                                    val resolved = ReflectionCache.loadClass(
                                        175 - TextUtils.indexOf("", ""),
                                        TextUtils.getTrimmedLength("") + 36,
                                        (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                                    ) as Class<*>
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = resolved.getMethod(
                                        "",
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    ReflectionCache.values.put(-1904893869, method)
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, width, width, state, state,
                                    width, width, state, width, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Example: with width 5, secondRow 2 and secondColumn 3 the index is 2
                            // * 5 + 3 = 13.
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val index = state.index
                            output[index] = table!![firstIndex]
                            output[index + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: both columns move one step back, wrapping around
                                state.firstColumn = (state.firstColumn + width - 1) % width
                                val firstColumn = state.firstColumn
                                // Adding width before the modulo keeps the result non-negative.
                                // Example with width 5: column 0 wraps to (0 + 5 - 1) % 5 = 4, and
                                // column 3 becomes 2.
                                state.secondColumn = (secondColumn + width - 1) % width
                                val shiftedSecondColumn = state.secondColumn
                                val index = state.index
                                output[index] = table!![firstRow * width + firstColumn]
                                output[index + 1] = table[secondRow * width + shiftedSecondColumn]
                            } else {
                                // Different rows and columns: the columns are swapped
                                val secondIndex = secondRow * width + state.firstColumn
                                val index = state.index
                                output[index] = table!![firstRow * width + secondColumn]
                                output[index + 1] = table[secondIndex]
                            }
                        }
                    } else {
                        output[position] = (first.code - shift).toChar()
                        output[position + 1] = (second.code - shift).toChar()
                    }
                    // Stepping by two keeps index on pair starts, so the odd trailing char written
                    // earlier is never overwritten.
                    state.index += 2
                }
            }

            // The XOR is the last step and covers every output position, including the odd
            // trailing char and shifted identical pairs.
            for (i in 0 until length) {
                output[i] = (output[i].code xor 0x359a).toChar()
            }
            return String(output)
        }

        /**
         * Builds a method name from the decode table, one byte at a time.
         */
        private fun decodeName(offset: Int, start: Short, count: Short): String {
            // position starts four past offset and moves forward before each read, so the first
            // table byte used is decodeTable[offset + 5].
            var position = offset + 4
            val table = decodeTable
            var value = start * 3 + 100
            // The name has count * 2 + 1 bytes: the first is start * 3 + 100, and each later byte
            // is the previous value minus the next table byte. Example: start 2 and count 1 give 3
            // bytes, the first being 106.
            val size = count * 2 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var i = 0
            if (table == null) {
                value += -last
            }
            while (true) {
                // Only the low 8 bits of value are kept in each byte; value itself keeps its full
                // range between steps.
                bytes[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes one char with a zero high byte
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                i++
                value += -table!![position]
            }
        }
    }
}
