/*
 * Supplies a ContextComponent for the service locator. provide resolves the registered Context and
 * wraps it, or throws NotImplementedError whose message ends in a string that decryptString
 * recovers. decryptString permutes its input with a key derived from xorKey and rewrites each char
 * after the first four through two static helpers found by reflection and cached in
 * ReflectionCache.values. decodeLiteral builds those helpers' names from decodeKeyBytes, so init
 * must set both keys before either decoder runs.
 */
package io.unico.sdk.capture

import android.content.Context
import io.unico.internal.SymbolPermutation
import android.graphics.ImageFormat
import android.graphics.PointF
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object CaptureContextProvider : Function0<Any?> {
    private var xorKey: Long = 0L
    private var decodeKeyBytes: ByteArray? = null
    private var decodeKeyOffset: Int = 0
    /**
     * These are rolling counters kept modulo 128. stateD is never reassigned, so it stays 1.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1

    init {
        initKeys()
        initXorKey()
        // This leaves stateC at (1 + 9) % 128 = 10.
        val step = stateD + 9
        stateC = step % 128
    }

    private fun initKeys() {
        decodeKeyBytes = ByteArray(0)
        decodeKeyOffset = 142
    }

    private fun initXorKey() {
        xorKey = -3247284933914819349L
    }

    // Builds the name of a reflectively looked-up method from the key bytes
    private fun decodeLiteral(v: Byte, v1: Int, v2: Byte, result: Array<Any?>) {
        // Each byte after the first is the previous byte minus the next key byte, reading from
        // keyIndex onward. v1 = 1 gives three bytes and reads two key bytes; v1 = 0 gives one byte
        // and reads none.
        val size = v1 * 2 + 1
        var keyIndex = v * 4 + 4
        var value = 106 - v2 * 4
        val key = decodeKeyBytes
        val brr = ByteArray(size)
        val last = size - 1
        var i = 0
        if (key == null) {
            value = keyIndex - last
            keyIndex++
        }
        while (true) {
            brr[i] = value.toByte()
            if (i == last) {
                result[0] = String(brr, Charsets.ISO_8859_1)
                return
            }
            val keyByte = key!![keyIndex]
            i++
            keyIndex++
            value += -keyByte
        }
    }

    // Decrypts an encoded string literal through reflectively loaded helpers
    private fun decryptString(v: String, v1: Int, result: Array<Any?>) {
        // stateB becomes (stateA + 81) % 128, and stateA then becomes (stateB + 65) % 128.
        val step = stateA + 81
        var counter = step % 128
        stateB = counter
        counter += 65
        stateA = counter % 128
        val state = CipherState()
        val chars = SymbolPermutation.permute(xorKey xor 0x20cfb2083ae7f17cL, v.toCharArray(), v1)
        // The first four chars act as a repeating key and are left out of the result. For example,
        // index 9 is xored with chars[1] and handed offset 5.
        state.index = 4
        while (state.index < chars.size) {
            val index = state.index
            val offset = index - 4
            state.offset = offset
            val mixed = (chars[index].code xor chars[index % 4].code).toLong()
            val values = ReflectionCache.values
            val decoded = try {
                // CaptureCoordinatorFactory uses this cache key and -831259137 as well, so
                // whichever object looks a helper up first stores the Method that the other then
                // reuses.
                var transform = values[-1163533244]
                if (transform == null) {
                    val loaded = ReflectionCache.loadClass(
                        1976 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        35 - TextUtils.getOffsetAfter("", 0),
                        (58425 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(0, 0, 0, name)
                    val longType = java.lang.Long.TYPE
                    transform = loaded.getMethod(name[0] as String, longType, longType, longType)
                    values[-1163533244] = transform
                }
                (transform as Method).invoke(null, mixed, offset.toLong(), xorKey) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            chars[index] = decoded
            try {
                var advance = values[-831259137]
                if (advance == null) {
                    val length = PointF.length(0.0f, 0.0f)
                    val loaded = ReflectionCache.loadClass(
                        1259 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 44,
                        ((ViewConfiguration.getTapTimeout() shr 16) + 29063).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(0, 0, 1, name)
                    advance = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[-831259137] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val decrypted = String(chars, 4, chars.size - 4)
        val next = stateB + 7
        stateA = next % 128
        result[0] = decrypted
    }

    override fun invoke(): Any? {
        // stateD is always 1, so step is always 110. That is even, so provide's result is returned
        // and the throw below is never reached.
        val step = stateD + 109
        stateC = step % 128
        if (step % 2 == 0) {
            return provide()
        }
        provide()
        throw NullPointerException()
    }

    fun provide(): ContextComponent {
        val resolved = ServiceLocator.resolve(Context::class)
        if (resolved != null) {
            val context = resolved as Context
            return ContextComponent(context)
        }
        val simpleName = Context::class.simpleName
        val sign = -ImageFormat.getBitsPerPixel(0)
        val message = arrayOfNulls<Any>(1)
        decryptString("", sign, message)
        // The message is Context's simple name followed by the decrypted suffix.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }
}
