/*
 * Supplies a DrawingHandler. A handler registered in ServiceLocator is returned as it is;
 * otherwise a message is decoded at run time and thrown as NotImplementedError. The companion
 * holds the decoding helpers and their shared state. decryptString decodes a char sequence two
 * chars at a time against a key table, after mapping the table chars and the table width through
 * lookupChar, and then xors the result. decryptBytes builds a short string from a running sum over
 * encodedBytes. Helper methods are found by reflection and cached in ReflectionCache.values under
 * fixed keys, so each lookup happens only on the first call that needs it.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.math.sign

/**
 * Because this type is a () -> DrawingHandler function, the single INSTANCE can serve directly as
 * a lazy initializer, as LicenseValidator uses it.
 */
internal class DrawingSupplier private constructor() : () -> DrawingHandler {
    override fun invoke(): DrawingHandler {
        val drawing = resolveDrawingHandler()
        return drawing
    }

    fun resolveDrawingHandler(): DrawingHandler {
        // A registered handler wins. The method goes on to build the error message only when the
        // locator returns null.
        val instance = ServiceLocator.get(DrawingHandler::class)
        if (instance != null) {
            return instance as DrawingHandler
        }
        val simpleName = DrawingHandler::class.simpleName
        val length = (ViewConfiguration.getTapTimeout() shr 16) + 28
        val key = (55 - Gravity.getAbsoluteGravity(0, 0)).toByte()
        // decryptString hands its text back through this one-element array rather than through a
        // return value.
        val result = arrayOfNulls<Any>(1)
        decryptString(length, "", key, result)
        // The thrown message is the handler type's simple name followed by the decoded text, so
        // this path never returns a handler.
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }

    companion object {
        /**
         * keyChar is mapped through lookupChar in decryptString, and the char code of the result
         * is used as the key table's row width.
         */
        private var keyChar: Char = '\u8abc'
        private var encodedOffset: Int = 139
        /**
         * keyChars is the key table for pair decoding. When it is null it stays null, and any pair
         * that needs a table lookup then fails on table!!.
         */
        private var keyChars: CharArray? = charArrayOf()
        /**
         * encodedBytes supplies the increments that decryptBytes adds to its running sum.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()

        val INSTANCE: DrawingSupplier = DrawingSupplier()

        // Maps a char through a method that is looked up by reflection once and cached
        private fun lookupChar(value: Char, loadOwner: () -> Any?): Char {
            // The method is cached under a fixed key in ReflectionCache.values, so loadOwner runs
            // only on the first miss. The method is invoked statically with the char code, and its
            // Char result is returned.
            try {
                val values = ReflectionCache.values
                var method: Any? = values[461659303]
                if (method == null) {
                    val owner = loadOwner() as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decryptBytes(0, 0, 0, names)
                    method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                    values[461659303] = method
                }
                return (method as Method).invoke(null, value.code) as Char
            } catch (e: Throwable) {
                // Reflection wraps failures of the invoked method, so the cause is rethrown when
                // there is one, and callers see the underlying exception type.
                throw e.cause ?: e
            }
        }

        // Decodes the chars pair by pair against a key table, then xors every char
        private fun decryptString(length: Int, encoded: String?, key: Byte, result: Array<Any?>) {
            // A null encoded string fails only when a char is read through one of the !! below, so
            // a length of 0 with null input yields an empty string.
            val encodedChars = encoded?.toCharArray()
            val state = CipherState()
            var table = keyChars
            if (table != null) {
                // Each key table char is passed through lookupChar, whose owner class is loaded
                // only while the method is not yet cached.
                val decodedTable = CharArray(table.size)
                for (index in table.indices) {
                    decodedTable[index] = lookupChar(table[index]) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        ReflectionCache.loadClass(
                            View.MeasureSpec.getMode(0) + 2011,
                            42 - packedPosition.sign,
                            (-1 - TextUtils.indexOf("", '0')).toChar()
                        )
                    }
                }
                table = decodedTable
            }
            val width = lookupChar(keyChar) {
                ReflectionCache.loadClass(
                    KeyEvent.keyCodeFromString("") + 2011,
                    Process.getGidForName("") + 44,
                    (Process.myPid() shr 22).toChar()
                )
            }
            val decoded = CharArray(length)
            val pairsEnd: Int
            if (length % 2 != 0) {
                // An odd length leaves the last char outside the pairs
                pairsEnd = length - 1
                // For example, with length 5, pairsEnd is 4 and decoded[4] is encoded[4] minus
                // key, before the xor pass.
                decoded[pairsEnd] = (encodedChars!![pairsEnd].code - key).toChar()
            } else {
                pairsEnd = length
            }
            // A length of 0 or 1 skips pair decoding entirely, and a length of 1 is handled only
            // by the odd-tail step above.
            if (pairsEnd > 1) {
                state.pos = 0
                while (state.pos < pairsEnd) {
                    val pos = state.pos
                    val first = encodedChars!![pos]
                    state.firstChar = first
                    val second = encodedChars[pos + 1]
                    state.secondChar = second
                    // When both chars of a pair are equal, the table is not used and each char
                    // drops by key. For example, key 3 turns 'd','d' (code 100) into 'a','a' (code
                    // 97).
                    if (first == second) {
                        decoded[pos] = (first.code - key).toChar()
                        decoded[pos + 1] = (second.code - key).toChar()
                    } else {
                        val values = ReflectionCache.values
                        // The cached reflective method receives the shared CipherState and the
                        // width and returns a column. This method assigns the row and column
                        // fields of state read below only after reading them, so they hold
                        // whatever that call or CipherState leaves there.
                        val column = try {
                            var method: Any? = values[-597457912]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    ViewConfiguration.getScrollDefaultDelay() shr 16,
                                    31 - Color.green(0),
                                    (Process.myPid() shr 22).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(
                                    "",
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                values[-597457912] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width.code,
                                state, state, width.code,
                                state, state, width.code,
                                state, state, width.code,
                                state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // When the returned column equals the second char's column, the first
                        // output char comes from an index computed by a second reflective method.
                        // The second output char comes from row times width plus column.
                        if (column == secondColumn) {
                            val index = try {
                                var method: Any? = values[-1904893869]
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(
                                        ImageFormat.getBitsPerPixel(0) + 176,
                                        36 - ExpandableListView.getPackedPositionGroup(0L),
                                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    method = owner.getMethod(
                                        "",
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    values[-1904893869] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, width.code, width.code,
                                    state, state, width.code, width.code,
                                    state, width.code, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val position = state.pos
                            decoded[position] = table!![index]
                            decoded[position + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // For a pair in the same row but different columns, both columns move
                            // one step left with wrap-around. With width 5, column 0 becomes (0 +
                            // 5 - 1) % 5 = 4, and column 3 becomes 2.
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                                val shiftedFirstColumn = state.firstColumn
                                // This shift uses the local secondColumn read before firstColumn
                                // was updated, and both shifted columns stay stored in state.
                                state.secondColumn = (secondColumn + width.code - 1) % width.code
                                val shiftedSecondColumn = state.secondColumn
                                val position = state.pos
                                decoded[position] = table!![firstRow * width.code + shiftedFirstColumn]
                                decoded[position + 1] = table[secondRow * width.code + shiftedSecondColumn]
                            } else {
                                // When rows and columns both differ, the columns swap. With width
                                // 5, rows 1 and 3 and columns 2 and 4, the output chars come from
                                // indices 1 * 5 + 4 = 9 and 3 * 5 + 2 = 17.
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val position = state.pos
                                decoded[position] = table!![firstRow * width.code + secondColumn]
                                decoded[position + 1] = table[secondIndex]
                            }
                        }
                    }
                    // pos advances by two per pair. pairsEnd is always even, so pos + 1 stays in
                    // range on every pass.
                    state.pos += 2
                }
            }
            // This pass runs after pair decoding and also covers the odd tail, so every output
            // char goes through it exactly once.
            for (index in 0 until length) {
                decoded[index] = (decoded[index].code xor 13722).toChar()
            }
            result[0] = String(decoded)
        }

        /**
         * Builds a string of size 1 - 2 * sizeSeed. The first byte is valueSeed * 4 + 100, and
         * each later byte adds encodedBytes[index] to the running value, starting at index
         * indexSeed * 3 + 4. For example, sizeSeed -2 gives five bytes and reads four source
         * entries. A sizeSeed of 1 or more makes the size negative, so the array creation fails.
         */
        private fun decryptBytes(indexSeed: Short, sizeSeed: Short, valueSeed: Short, result: Array<Any?>) {
            val source = encodedBytes
            val size = 1 - sizeSeed * 2
            var index = indexSeed * 3 + 4
            var value = valueSeed * 4 + 100
            val bytes = ByteArray(size)
            val last = size - 1
            // With no source, index and value are shifted once, and the loop then throws on
            // source!! if it needs more than one byte.
            if (source == null) {
                index++
                value += last
            }
            var position = 0
            while (true) {
                // Only the low 8 bits of the running int are stored, so the sum is truncated at
                // each write.
                bytes[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes the low half of a char, the high half is zero
                    result[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                value += source!![index]
                index++
            }
        }
    }
}
