/*
 * Supplies a CameraSessionFactory as a singleton function object. invoke calls resolveFactory,
 * which returns the instance registered in ServiceLocator, or else throws NotImplementedError
 * whose message is the factory's simple name plus text built by decode. decode shifts each input
 * char by an offset and maps it through a routine looked up reflectively and cached in
 * ReflectionCache.values under an integer key, then may rotate and reverse the result. decodeName
 * builds the looked-up method names from nameData. The init block must run initNameData and
 * initCipherKey before decode runs, because decode reads cipherKey and decodeName reads nameData.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

internal object SessionFactoryLambda : () -> CameraSessionFactory {

    /**
     * Byte deltas that decodeName adds, in turn, to a running value; initNameData sets it.
     */
    private var nameData: ByteArray? = null
    private var nameKey = 0
    private var cipherKey = 0
    private var decodeSeed = 0
    private var decodeStep = 1
    private var invokeSeed = 0
    private var invokeStep = 1

    init {
        initNameData()
        initCipherKey()
        val i = invokeStep + 35
        invokeSeed = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    private fun initCipherKey() {
        // decode passes this as the second int argument to the per-character routine, so every
        // character is mapped with the same key.
        cipherKey = -678669862
    }

    private fun initNameData() {
        // Every call in this object passes size 0 to decodeName, which then builds a single byte
        // and returns without indexing this array.
        nameData = byteArrayOf()
        nameKey = 58
    }

    /**
     * Decodes an encoded string; each character is mapped through a reflectively loaded routine,
     * then optionally rotated and reversed. The result is stored in out[0].
     */
    private fun decode(rotation: Int, length: Int, reverse: Boolean, data: String?, offset: Int, out: Array<Any?>) {
        var step = decodeStep
        decodeSeed = (step + 89) % 128
        val chars: CharArray?
        if (data != null) {
            step += 43
            decodeSeed = step % 128
            if (step % 2 != 0) {
                data.toCharArray()
                throw NullPointerException()
            }
            chars = data.toCharArray()
        } else {
            chars = null
        }
        // Shared with the reflective routine: index is the loop cursor, current holds the input
        // char and shift holds the rotation.
        val state = CipherState()
        var result = CharArray(length)
        state.index = 0
        // Nothing here increments state.index, so this loop ends only if the routine invoked below
        // with state advances it.
        while (state.index < length) {
            val index = state.index
            state.current = chars!![index]
            result[index] = (offset + state.current.code).toChar()
            val c = result[index]
            val key = cipherKey
            val cache = ReflectionCache.values
            val mapped = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = key
                args[0] = c.code
                // The Method is resolved once under this key and reused by later characters and
                // later calls, so the decodeName lookup runs only on a cache miss.
                var method = cache.get(-1726857978)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        1502 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        ImageFormat.getBitsPerPixel(0) + 62,
                        (12645 - Color.blue(0)).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, nameOut)
                    method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-1726857978, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps the target's exception, so the cause is rethrown in its
                // place; the original throwable is used when there is no cause.
                throw e.cause ?: e
            }
            result[index] = mapped
            // Passes state as both arguments; the loop condition depends on this call moving
            // state.index forward.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                var method = cache.get(2137376619)
                if (method == null) {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val type = ReflectionCache.loadClass(
                        2894 - (Process.myPid() shr 22),
                        TextUtils.getOffsetBefore("", 0) + 39,
                        (6952 - packedPositionForGroup.compareTo(0L)).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(1, 0, 0, nameOut)
                    method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache.put(2137376619, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decodeStep = (decodeSeed + 37) % 128
        }
        // Left rotation by shift, for example length 5, shift 2 turns abcde into cdeab; a shift
        // larger than length makes System.arraycopy throw IndexOutOfBoundsException.
        if (rotation > 0) {
            decodeSeed = (decodeStep + 41) % 128
            state.shift = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        if (reverse) {
            decodeSeed = (decodeStep + 45) % 128
            val reversed = CharArray(length)
            state.index = 0
            // Fills reversed from the end of result (index i takes result[length - 1 - i]), again
            // relying on the invoked routine to advance state.index.
            while (state.index < length) {
                reversed[state.index] = result[length - state.index - 1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = ReflectionCache.values
                    var method = cache.get(2137376619)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 2894,
                            39 - KeyEvent.keyCodeFromString(""),
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 6952).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(1, 0, 0, nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(2137376619, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }
        // Results go back through the one-element out array rather than a return value.
        out[0] = String(result)
    }

    override fun invoke(): CameraSessionFactory {
        val first = invokeStep + 1
        invokeSeed = first % 128
        val factory = resolveFactory()
        val second = invokeStep + 43
        invokeSeed = second % 128
        return factory
    }

    fun resolveFactory(): CameraSessionFactory {
        // A registered instance is returned as is; decode runs only when the lookup yields null.
        val instance = ServiceLocator.get(CameraSessionFactory::class)
        if (instance != null) {
            val i = invokeStep + 97
            invokeSeed = i % 128
            val seed = invokeSeed
            if (i % 2 == 0) {
                invokeStep = (seed + 35) % 128
                return instance as CameraSessionFactory
            }
            throw NullPointerException()
        }
        val simpleName = CameraSessionFactory::class.simpleName
        val out = arrayOfNulls<Any>(1)
        decode(
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 11,
            28 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            true,
            "",
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 105,
            out
        )
        // The decoded text is interned and appended to the simple name to form the error message.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /** Builds the name of a reflectively looked-up method and stores it in out[0]. */
    private fun decodeName(seed: Byte, index: Int, size: Byte, out: Array<Any?>) {
        // With size 0 the buffer has one byte, last is 0, and the loop returns after writing the
        // starting value without reading data.
        val length = 1 - size * 3
        val data = nameData
        var position = 4 - index * 4
        var value = 114 - seed * 2
        val bytes = ByteArray(length)
        val last = length - 1
        var i = 0
        // When data is null the start position and value are adjusted, so that no bytes are read
        // from the array.
        if (data == null) {
            position++
            value += last
        }
        // Each later byte is the previous value plus the next entry of data, read forward from
        // position.
        while (true) {
            bytes[i] = value.toByte()
            if (i == last) {
                // each byte becomes one char with a zero high byte
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            i++
            val next = data!![position]
            position++
            value = next + value
        }
    }
}
