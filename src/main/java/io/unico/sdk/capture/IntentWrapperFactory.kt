/*
 * Wraps an Intent taken from ServiceLocator in a DefaultIntentWrapper. If none is registered,
 * create fills in a message through decryptMessage and throws NotImplementedError, prefixed with
 * the Intent class name. decryptMessage makes two passes over one CipherState: the first turns
 * each char into a masked long, and the second narrows the longs back to chars. Every reflected
 * static Method is cached in ReflectionCache.values by integer key, in the same way as the cursor
 * factory.
 */
package io.unico.sdk.capture

import android.content.Intent
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object IntentWrapperFactory: () -> IntentWrapper {

    /**
     * A mutable byte table that decodeName reads for every byte after the first.
     */
    private var encodedData: ByteArray? = byteArrayOf()

    private val longMask = -8021892713409629468L

    // Looks up a method once, caches it by key and calls it statically, rethrowing the underlying cause
    private fun invokeCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
        try {
            var method = ReflectionCache.values[key]
            if (method == null) {
                method = lookup()
                ReflectionCache.values[key] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Decodes every char to a masked long first, then turns the longs back into chars
    private fun decryptMessage(data: String?, seed: Int, out: Array<Any?>) {
        val chars = data?.toCharArray()
        val state = CipherState()
        // seed is stored before the first pass, and the reflected methods that receive state may
        // read it.
        state.seed = seed
        val length = chars!!.size
        val decoded = LongArray(length)
        state.index = 0
        // The loop never increments state.index itself, so it only moves forward if the method
        // keyed 2103397338 changes state.
        while (state.index < chars.size) {
            val index = state.index
            val c = chars[index]
            // Passes the char code and the same state object twice, and gets back a long.
            val encoded = invokeCached(-811286927, {
                (ReflectionCache.loadClass(
                    3115 - ((Process.getThreadPriority(0) + 20) shr 6),
                    61 - (KeyEvent.getMaxKeyCode() shr 16),
                    (33776 - AudioTrack.getMinVolume().compareTo(0.0f)).toChar()
                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
            }, c.code, state, state) as Long
            // Removes a derived 64-bit mask before storing the value.
            decoded[index] = encoded xor (longMask xor 0x77e3debc8dcd6632L)
            invokeCached(2103397338, {
                val type = ReflectionCache.loadClass(
                    AndroidCharacter.getMirror('0').code + 2198,
                    50 - ViewConfiguration.getScrollFriction().compareTo(0.0f),
                    (1 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                type.getMethod(name[0] as String, Any::class.java, Any::class.java)
            }, state, state)
        }
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            // Keeps the low 32 bits of the long and then the low 16 bits as the char.
            result[index] = decoded[index].toInt().toChar()
            // This call uses the same key as the first pass, so after that pass the Method is
            // already cached and this lookup lambda does not run.
            invokeCached(2103397338, {
                val type = ReflectionCache.loadClass(
                    ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 2247,
                    49 - TextUtils.indexOf("", ""),
                    (1 - ViewConfiguration.getScrollFriction().compareTo(0.0f)).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                type.getMethod(name[0] as String, Any::class.java, Any::class.java)
            }, state, state)
        }
        out[0] = String(result)
    }

    /**
     * Builds 1 - size*3 bytes. The first byte is start*3 + 121, and each later byte adds the next
     * encodedData entry, read from index 4 - position*3 onward because index moves before each
     * read. With size 0 only the first byte is written, and the table is never read.
     */
    private fun decodeName(position: Int, size: Int, start: Int, out: Array<Any?>) {
        var value = start * 3 + 121
        val bytes = encodedData
        val length = 1 - size * 3
        var index = 3 - position * 3
        val decoded = ByteArray(length)
        var written = 0
        // When the table is null, the length is added to the first value.
        if (bytes == null) {
            value = length + value
        }
        while (true) {
            val next = written + 1
            decoded[written] = value.toByte()
            index++
            if (next == length) {
                // Each byte becomes one char with a zero high byte
                out[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xff).toChar() })
                return
            }
            val step = bytes!![index]
            written = next
            value += step
        }
    }

    override fun invoke(): IntentWrapper = create()

    fun create(): IntentWrapper {
        // A null result means no Intent is registered, which leads to the error path.
        val resolved = ServiceLocator.resolve(Intent::class)
        if (resolved != null) {
            val intent = resolved as Intent
            return DefaultIntentWrapper(intent)
        }
        val name = Intent::class.simpleName
        val message = arrayOfNulls<Any>(1)
        decryptMessage("",
            10956 - Process.getGidForName(""), message)
        // intern returns the canonical String instance for the decoded text before it is joined to
        // the class name.
        throw NotImplementedError(name + (message[0] as String).intern())
    }
}
