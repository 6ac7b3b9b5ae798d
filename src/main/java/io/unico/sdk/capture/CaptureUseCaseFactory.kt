/*
 * Builds a CaptureUseCase from the CaptureRepository registered in ServiceLocator. If none is
 * registered, it throws NotImplementedError whose message is the class's simple name followed by a
 * text fragment from decode. decode walks the data chars with a CipherState cursor and calls four
 * methods resolved by reflection. It caches them in ReflectionCache.values under fixed keys, so a
 * later call reuses a method the cache still holds. methodName supplies the reflected names and
 * reads nameTable.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError

/**
 * Implementing () -> CaptureUseCase lets the object serve as a factory function, and each invoke
 * builds a new CaptureUseCase.
 */
internal object CaptureUseCaseFactory : () -> CaptureUseCase {
    /**
     * keyLong, keyInt and keyChar are each XORed with the same 64-bit constant inside decode, and
     * all three results go into every output char.
     */
    private val keyLong: Long = 6839738066101246680L
    private val keyInt: Int = 1521392344
    private val keyChar: Char = '\ue3c0'

    /**
     * Read only by methodName; when it is null, methodName moves its start value and index before
     * the loop.
     */
    private val nameTable: ByteArray? = byteArrayOf()

    /**
     * A null lookup throws instead of building a use case without a repository; intern() hands
     * back the pooled copy of the message fragment.
     */
    override fun invoke(): CaptureUseCase = CaptureUseCase(
        ServiceLocator.get(CaptureRepository::class) ?: throw NotImplementedError(
            CaptureRepository::class.simpleName + decode(
                48 - AndroidCharacter.getMirror('0').code,
                (Color.alpha(0) + 48834).toChar(),
                "\u0000\u0000\u0000\u0000",
                "",
                ""
            ).intern()
        )
    )

    // Decodes an encoded message fragment through the reflected cipher routines.
    private fun decode(offset: Int, seed: Char, table: String, data: String, keyText: String): String {
        val keyChars = keyText.toCharArray()
        val dataChars = data.toCharArray()
        val tableChars = table.toCharArray()
        val state = CipherState()
        val mixedKey = keyChars.copyOf()
        val mixedTable = tableChars.copyOf()
        // Only the first key char is mixed with seed and only the third table char with offset;
        // both work on copies, so later swaps leave the argument arrays untouched.
        mixedKey[0] = (mixedKey[0].code xor seed.code).toChar()
        mixedTable[2] = (mixedTable[2].code + offset.toChar().code).toChar()
        // One output char per data char, written at the same index.
        val result = CharArray(dataChars.size)
        // The cursor lives in state because every reflected call receives state and can read or
        // change it.
        state.index = 0
        while (state.index < dataChars.size) {
            val first = try {
                // On a cache miss the class is loaded through ReflectionCache.loadClass and the
                // method is found by a name from methodName, then stored under the same key.
                var method = ReflectionCache.values[-1733323225]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        1767 - TextUtils.getOffsetAfter("", 0),
                        ExpandableListView.getPackedPositionGroup(0L) + 52,
                        (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                    ) as Class<*>
                    method = cls.getMethod(methodName(0, 0, 0), Any::class.java)
                    ReflectionCache.values[-1733323225] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Rethrowing the cause lets an exception raised inside the invoked method surface
                // as itself rather than wrapped in InvocationTargetException.
                throw e.cause ?: e
            }
            val second = try {
                var method = ReflectionCache.values[351683580]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0', 0) + 1977,
                        35 - TextUtils.getCapsMode("", 0, 0),
                        (TextUtils.getCapsMode("", 0, 0) + 58425).toChar()
                    ) as Class<*>
                    method = cls.getMethod(methodName(0, 0, 5), Any::class.java)
                    ReflectionCache.values[351683580] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // state.index % 4 cycles through key positions 0 to 3, so data of four or more chars
            // needs a key of at least four chars.
            val product = mixedKey[state.index % 4].code * 32718
            val tableChar = mixedTable[first]
            try {
                // This call returns nothing; its only effect on the loop comes through state,
                // which is read below as state.value.
                var method = ReflectionCache.values[1203819248]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        1725 - TextUtils.indexOf("", '0', 0),
                        TextUtils.getOffsetBefore("", 0) + 41,
                        (27415 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                    ) as Class<*>
                    method = cls.getMethod(methodName(0, 0, 7), Any::class.java, Int::class.java, Int::class.java)
                    ReflectionCache.values[1203819248] = method
                }
                (method as Method).invoke(null, state, product, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val secondProduct = mixedKey[second].code * 32718
            val secondTableChar = mixedTable[first]
            val swapped = try {
                var method = ReflectionCache.values[-439014654]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        ImageFormat.getBitsPerPixel(0) + 176,
                        View.getDefaultSize(0, 0) + 36,
                        View.resolveSizeAndState(0, 0, 0).toChar()
                    ) as Class<*>
                    method = cls.getMethod("", Int::class.java, Int::class.java)
                    ReflectionCache.values[-439014654] = method
                }
                (method as Method).invoke(null, secondProduct, secondTableChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The reflected char replaces the table slot at second and state.value replaces the
            // key slot there, so later iterations see the updated arrays.
            mixedTable[second] = swapped
            mixedKey[second] = state.value
            val index = state.index
            val dataChar = dataChars[index]
            // The output is the XOR of the updated key char, the data char and the three key
            // fields each XORed with the constant; because the result is cut to a Char, only the
            // low 16 bits of each term count.
            result[index] = (mixedKey[second].code.toLong() xor dataChar.code.toLong()
                    xor (keyLong xor 0x5eeba1885aae9ad8L)
                    xor (keyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong()
                    xor (keyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
            // The cursor is written back through state, since the reflected calls read it from
            // there rather than from a local.
            state.index = index + 1
        }
        return String(result)
    }

    /**
     * Returns length = 1 - i * 3 bytes: the first is value and each later byte is the previous
     * minus the next nameTable entry, read as ISO-8859-1 so each byte maps to one char. For
     * example, methodName(0, 0, 5) has length 1 and writes the single byte 118.
     */
    private fun methodName(b: Byte, i: Int, shift: Int): String {
        var index = 4 - b * 4
        var value = shift + 113
        val length = 1 - i * 3
        val table = nameTable
        val out = ByteArray(length)
        var count = 0
        if (table == null) {
            value -= index
            index++
        }
        while (true) {
            val written = count + 1
            out[count] = value.toByte()
            // The check follows the write, so a length of 1 returns before the table is read.
            if (written == length) {
                return String(out, Charsets.ISO_8859_1)
            }
            val delta = table!![index]
            index++
            count = written
            // Each step subtracts the table byte from the running value; only the low 8 bits
            // survive when it is stored.
            value = -delta + value
        }
    }
}
