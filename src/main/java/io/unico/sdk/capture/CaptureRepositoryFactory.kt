/*
 * Supplies a CaptureRepository when the object is invoked: it fetches the registered
 * CaptureDataSource from ServiceLocator and wraps it in a DefaultCaptureRepository. If no data
 * source is registered, it throws NotImplementedError. The error message is the data source's
 * simple name plus a suffix that decode rebuilds at call time. decode runs a per-character
 * keystream whose steps are reflected static methods. Each method is resolved once and cached in
 * ReflectionCache.values, and methodName builds its name from nameTable.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError

internal object CaptureRepositoryFactory : () -> CaptureRepository {
    /**
     * XOR constants folded into every output char of decode. Each one is first XORed with the same
     * 64-bit mask, so only the masked results reach the text.
     */
    private val keyLong: Long = 5449025245466429261L
    private val keyInt: Int = 1521392344
    private val keyChar: Char = '\u9ad8'

    /**
     * Byte deltas that methodName walks to build reflected method names; decode also reads its
     * entry at index 2 as an argument.
     */
    private val nameTable: ByteArray? = byteArrayOf()

    override fun invoke(): CaptureRepository {
        // A data source must be registered before the first invocation; otherwise the lookup
        // yields null and the throw fires instead of a repository being built.
        val options = ServiceLocator.get(CaptureDataSource::class) ?: throw NotImplementedError(
            CaptureDataSource::class.simpleName + decode(
                ViewConfiguration.getTapTimeout() shr 16,
                (52835 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                "",
                "",
                ""
            ).intern()
        )
        // Each invocation builds a new repository around whatever data source the locator
        // returned.
        return DefaultCaptureRepository(options)
    }

    /**
     * Three-way sign of a float: 0.5f gives 1, 0.0f gives 0 and negatives give -1; NaN fails both
     * comparisons and also gives -1.
     */
    private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    // Decodes an encoded message fragment through the reflected cipher routines.
    private fun decode(offset: Int, seed: Char, table: String, data: String, keyText: String): String {
        // Works on copies, so the String arguments stay untouched. The seed alters key char 0 and
        // the offset alters table char 2 before any output exists, so keyText needs at least one
        // char and table at least three.
        val keyChars = keyText.toCharArray()
        val dataChars = data.toCharArray()
        val tableChars = table.toCharArray()
        val state = CipherState()
        val mixedKey = keyChars.copyOf()
        val mixedTable = tableChars.copyOf()
        mixedKey[0] = (mixedKey[0].code xor seed.code).toChar()
        mixedTable[2] = (mixedTable[2].code + offset.toChar().code).toChar()
        val result = CharArray(dataChars.size)
        state.index = 0
        // Produces one output char per data char, so the result has data's length; state carries
        // the running index and value between the reflected calls.
        while (state.index < dataChars.size) {
            val first = try {
                // Resolved on first use (class through ReflectionCache.loadClass, name through
                // methodName) and stored under a fixed key, so later chars and later calls skip
                // the lookup.
                var method = ReflectionCache.values[-1733323225]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0', 0, 0) + 1768,
                        SystemClock.elapsedRealtimeNanos().compareTo(0L) + 51,
                        (1 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toChar()
                    ) as Class<*>
                    method = cls.getMethod(methodName(7, 0, 0), Any::class.java)
                    ReflectionCache.values[-1733323225] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps the target's exceptions in InvocationTargetException;
                // rethrowing the cause hands the caller the helper's own exception.
                throw e.cause ?: e
            }
            val second = try {
                var method = ReflectionCache.values[351683580]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        1976 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        KeyEvent.getDeadChar(0, 0) + 35,
                        (58426 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toChar()
                    ) as Class<*>
                    val tableByte = nameTable!![2]
                    val shifted = (tableByte - 2).toByte()
                    method = cls.getMethod(methodName(tableByte, shifted.toInt(), shifted.toShort()), Any::class.java)
                    ReflectionCache.values[351683580] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Indexing with state.index % 4 means the key must hold at least four chars; first and
            // second must fall inside the table and key.
            val product = mixedKey[state.index % 4].code * 32718
            val tableChar = mixedTable[first]
            // This helper returns nothing; it updates state from the product and the table char,
            // and state.value read further down comes from it.
            try {
                var method = ReflectionCache.values[1203819248]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        View.resolveSize(0, 0) + 1726,
                        41 - (KeyEvent.getMaxKeyCode() shr 16),
                        (signOf(ViewConfiguration.getScrollFriction()) + 27415).toChar()
                    ) as Class<*>
                    method = cls.getMethod(methodName(0, 0, 0), Any::class.java, Int::class.java, Int::class.java)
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
                        -16777041 - Color.rgb(0, 0, 0),
                        36 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                    ) as Class<*>
                    method = cls.getMethod("", Int::class.java, Int::class.java)
                    ReflectionCache.values[-439014654] = method
                }
                (method as Method).invoke(null, secondProduct, secondTableChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Writes back into the working table and key at position second, so the following
            // chars see the changed values.
            mixedTable[second] = swapped
            mixedKey[second] = state.value
            val index = state.index
            val dataChar = dataChars[index]
            // XORs the updated key char with the data char and the three masked constants. The
            // final toInt().toChar() keeps only the low 16 bits, so each constant contributes only
            // its low 16 bits.
            result[index] = (mixedKey[second].code.toLong() xor dataChar.code.toLong()
                    xor (keyLong xor 0x5eeba1885aae9ad8L)
                    xor (keyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong()
                    xor (keyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = index + 1
        }
        return String(result)
    }

    /**
     * Builds an ISO-8859-1 string of 1 - i*4 bytes. The first byte is 120 - b, and each later byte
     * is the previous one minus the next nameTable entry, read from index 3 - s*2 + 1 onward. With
     * i = 0 the loop returns after one byte without reading the table. A null table starts from
     * index - length instead.
     */
    private fun methodName(b: Byte, i: Int, s: Short): String {
        val length = 1 - i * 4
        var value = 120 - b
        val table = nameTable
        var index = 3 - s * 2
        val out = ByteArray(length)
        var count = 0
        if (table == null) {
            value = -length + index
        }
        while (true) {
            val written = count + 1
            out[count] = value.toByte()
            index++
            if (written == length) {
                return String(out, Charsets.ISO_8859_1)
            }
            val delta = table!![index]
            count = written
            value = -delta + value
        }
    }
}
