/*
 * Builds a CaptureCursor around a CursorSource taken from ServiceLocator. invoke delegates to
 * create, so the object can be registered as a factory function. When no source is registered,
 * create fills in an error message through decryptMessage and throws NotImplementedError, prefixed
 * with the CursorSource class name. decryptMessage runs a per-char loop whose steps are static
 * Methods found by reflection, with names built by decodeName from nameBytes. Each Method is
 * cached in the shared ReflectionCache.values under a fixed integer key, so each lookup lambda
 * runs only until its key is filled. CipherState carries the index and the current char between
 * those calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object CursorFactory: () -> CaptureCursor {

    /**
     * Byte table that decodeName reads for every byte after the first; decodeName takes a separate
     * branch when it is null.
     */
    private val nameBytes: ByteArray? = byteArrayOf()

    /**
     * Used only after being XORed with the same 64-bit constant in decryptMessage; the masks below
     * are treated the same way.
     */
    private val longMask = -9155476541663924386L

    private val intMask = 1521392344

    private val charMask = '\u9ad8'

    // Looks up a method once, caches it by key and calls it statically, rethrowing the underlying cause
    private fun invokeCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
        try {
            var method = ReflectionCache.values[key]
            if (method == null) {
                method = lookup()
                ReflectionCache.values[key] = method
            }
            // The receiver is null, so every cached Method must be static.
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Callers see the reflected method's own exception rather than its reflective wrapper;
            // a Throwable with no cause is rethrown as is.
            throw e.cause ?: e
        }
    }

    // Decrypts a message char by char using a key table that is updated as it goes
    private fun decryptMessage(shift: Int, mask: Char, table: String?, data: String?, key: String?, out: Array<Any?>) {
        // The !! operators below throw NullPointerException if key, table or data is null.
        val keyChars = key?.toCharArray()
        val dataChars = data?.toCharArray()
        val tableChars = table?.toCharArray()
        val state = CipherState()
        val keyCopy = keyChars!!.copyOf()
        val tableCopy = tableChars!!.copyOf()
        keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
        tableCopy[2] = (tableCopy[2].code + shift.toChar().code).toChar()
        val size = dataChars!!.size
        val result = CharArray(size)
        state.index = 0
        // One pass per data char; the loop advances state.index itself at the end of each step.
        while (state.index < size) {
            // first is an index into tableCopy, computed by a reflected one-argument method from
            // state.
            val first = invokeCached(-1733323225, {
                val type = ReflectionCache.loadClass(
                    TextUtils.indexOf("", "", 0, 0) + 1767,
                    52 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                    KeyEvent.getDeadChar(0, 0).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                type.getMethod(name[0] as String, Any::class.java)
            }, state) as Int
            val second = invokeCached(351683580, {
                val type = ReflectionCache.loadClass(
                    1976 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                    -16777181 - Color.rgb(0, 0, 0),
                    (Color.rgb(0, 0, 0) + 16835641).toChar()
                ) as Class<*>
                // The start argument for decodeName is the negated fourth nameBytes entry, and the
                // count argument is that value minus 5.
                val nameByte = (-nameBytes!![3]).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(0, nameByte.toInt(), (nameByte - 5).toByte().toInt(), name)
                type.getMethod(name[0] as String, Any::class.java)
            }, state) as Int
            // Because the key is indexed with state.index % 4, the key cycles every four
            // positions.
            val product = keyCopy[state.index % 4].code * 32718
            val tableChar = tableCopy[first]
            // This call is made only for its effect on state, and its result is dropped;
            // state.current, read below, is set nowhere else in this method.
            invokeCached(1203819248, {
                val type = ReflectionCache.loadClass(
                    1726 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                    41 - PointF.length(0.0f, 0.0f).compareTo(0.0f),
                    (27416 - Drawable.resolveOpacity(0, 0)).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 7, 0, name)
                type.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            }, state, product, tableChar.code)
            val secondProduct = keyCopy[second].code * 32718
            val secondTableChar = tableCopy[first]
            // A two-int reflected method returns the char that replaces tableCopy[second]. Its
            // name comes from a literal, not from decodeName.
            val replaced = invokeCached(-439014654, {
                val type = ReflectionCache.loadClass(
                    174 - KeyEvent.getModifierMetaStateMask().toByte(),
                    (Process.myPid() shr 22) + 36,
                    (1 - AudioTrack.getMaxVolume().compareTo(0.0f)).toChar()
                ) as Class<*>
                type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            }, secondProduct, secondTableChar.code) as Char
            // Table and key both change at index second, so later chars are decoded with the
            // updated values.
            tableCopy[second] = replaced
            keyCopy[second] = state.current
            val index = state.index
            // Each output char is the updated key char XOR the data char XOR three derived masks,
            // truncated to 16 bits.
            val mixed = keyCopy[second].code.toLong() xor dataChars[index].code.toLong() xor (longMask xor 0x5eeba1885aae9ad8L)
            result[index] = ((intMask.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor mixed xor
                    (charMask.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = index + 1
        }
        // The array slot returns the result, since the method itself returns nothing.
        out[0] = String(result)
    }

    /**
     * Builds 1 - count*4 bytes. The first byte is start + 113, and each later byte subtracts the
     * next nameBytes entry, read from offset*2 + 4 onward. With count 0 the size is 1, so the loop
     * returns after the first byte and never reads nameBytes.
     */
    private fun decodeName(offset: Int, start: Int, count: Int, out: Array<Any?>) {
        var value = start + 113
        val size = 1 - count * 4
        val bytes = nameBytes
        var position = offset * 2 + 4
        val decoded = ByteArray(size)
        val last = size - 1
        var index = 0
        // When the table is null, the first value becomes last minus the starting position instead
        // of start + 113.
        if (bytes == null) {
            val previous = position
            position++
            value = last - previous
        }
        while (true) {
            // toByte keeps only the low 8 bits of the running value.
            decoded[index] = value.toByte()
            if (index == last) {
                // Each byte becomes one char with a zero high byte
                out[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            val next = bytes!![position]
            position++
            value += -next
        }
    }

    /**
     * Lets the object stand in as a () -> CaptureCursor when passed to ServiceLocator.register.
     */
    override fun invoke(): CaptureCursor = create()

    fun create(): CaptureCursor {
        val cursorSource = ServiceLocator.resolve(CursorSource::class)
        if (cursorSource != null) {
            return CaptureCursor(cursorSource as CursorSource)
        }
        // The class name is placed before the decoded text in the error message.
        val name = CursorSource::class.simpleName
        val message = arrayOfNulls<Any>(1)
        decryptMessage(-1 - TextUtils.lastIndexOf("", '0'), (61939 - KeyEvent.getDeadChar(0, 0)).toChar(), "",
            "",
            "", message)
        throw NotImplementedError(name + (message[0] as String).intern())
    }
}
