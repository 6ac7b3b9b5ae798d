package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.NotImplementedError
import io.unico.internal.BlowfishMath

/**
 * Supplies a CaptureRepository on demand by asking ServiceLocator for a CaptureDataSource and
 * wrapping it in DefaultCaptureRepository; when none is registered it throws NotImplementedError
 * instead. That error's message is the data source's simple name followed by text decrypted at
 * runtime. The decryption runs a 16-round left/right block routine over pairs of ints. Its subkeys
 * and per-round results come from static methods found by reflection, whose names are rebuilt from
 * nameBytes and which are memoised in ReflectionCache.values under fixed integer keys.
 */
internal object KeyboardShortcutsFactory : () -> CaptureRepository {
    // Running deltas from which reflective method names are rebuilt
    private val nameBytes: ByteArray = byteArrayOf()

    // Cipher subkeys, each unwrapped through a reflective call before use
    private val cipherKeys: IntArray = intArrayOf()

    /**
     * Lets the object be passed wherever a () -> CaptureRepository is expected; each call runs
     * create afresh.
     */
    override fun invoke(): CaptureRepository {
        val factory = create()
        return factory
    }

    @org.jetbrains.annotations.NotNull
    fun create(): CaptureRepository {
        val tag = CaptureDataSource::class
        // A non-null result is cast to CaptureDataSource, so anything else registered under this
        // tag fails with ClassCastException.
        val scope = ServiceLocator.resolve(tag)

        if (scope != null) {
            return DefaultCaptureRepository(scope as CaptureDataSource)
        }
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The sign of fraction adjusts the decrypted length: a zero fraction gives c = 28, a
        // positive one 27, a negative one 29.
        val c = 28 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        // The decrypted text is interned and appended to the simple name to form the error
        // message.
        val format = tag.simpleName + keyboardShortcut(IntArray(0), c).intern()
        throw NotImplementedError(format)
    }

    // Decrypts a block-ciphered message; subkeys and round function come from reflective calls
    private fun keyboardShortcut(data: IntArray, length: Int): String {
        val state = CipherState()
        val block = CharArray(4)
        val out = CharArray(data.size * 2)

        val firstKeys = IntArray(cipherKeys.size)
        for (i in cipherKeys.indices) {
            // Each subkey is passed through a reflective int method cached under -414434691; the
            // lookup lambda runs only on a cache miss.
            firstKeys[i] = invokeCached(-414434691, cipherKeys[i]) {
                val tid = (Process.myTid() shr 22) + 2211
                val minVolume = AudioTrack.getMinVolume()
                val cpuTime = Process.getElapsedCpuTime()
                (ReflectionCache.loadClass(
                    tid,
                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 35,
                    (6494 - java.lang.Long.signum(cpuTime)).toChar()
                ) as Class<*>).getMethod(methodName(0, 0x39, 0), Int::class.javaPrimitiveType)
            } as Int
        }

        val keys = IntArray(firstKeys.size)
        val secondKeys = IntArray(cipherKeys.size)
        for (i in cipherKeys.indices) {
            // Uses the same cache key as the first loop, so the method cached there is reused and
            // this lookup lambda normally does not run.
            secondKeys[i] = invokeCached(-414434691, cipherKeys[i]) {
                (ReflectionCache.loadClass(
                    2211 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    Drawable.resolveOpacity(0, 0) + 35,
                    (6493 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                ) as Class<*>).getMethod(methodName(0, 0x39, 0), Int::class.javaPrimitiveType)
            } as Int
        }
        // Copies firstKeys.size values, which equals cipherKeys.size, so keys ends up holding
        // secondKeys.
        System.arraycopy(secondKeys, 0, keys, 0, firstKeys.size)

        state.index = 0
        while (state.index < data.size) {
            var index = state.index
            block[0] = (data[index] shr 16).toChar()
            block[1] = data[index].toChar()
            block[2] = (data[index + 1] shr 16).toChar()
            index++
            block[3] = data[index].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            BlowfishMath.reverse(keys)

            for (round in 0 until 16) {
                state.left = state.left xor keys[round]
                val mixed = BlowfishMath.roundFunction(state.left)
                // The round output comes from a cached reflective method taking the state, the
                // mixed value and the state twice; it becomes the new right half while the old
                // right moves left.
                val result = invokeCached(-264183923, state, mixed, state, state) {
                    val classIndex = Drawable.resolveOpacity(0, 0) + 2337
                    val minVolume = AudioTrack.getMinVolume()
                    (ReflectionCache.loadClass(
                        classIndex,
                        38 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                        (View.resolveSize(0, 0) + 45425).toChar()
                    ) as Class<*>).getMethod(
                        methodName(0, 0, 0),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                } as Int
                state.left = state.right
                state.right = result
            }

            // Undo the last swap and apply the two output whitening keys
            val previousLeft = state.left
            state.left = state.right
            state.right = previousLeft
            // After the final swap, right is the pre-swap left XOR keys[16], and left is the
            // pre-swap right XOR keys[17].
            state.right = previousLeft xor keys[16]
            state.left = state.left xor keys[17]
            block[0] = (state.left ushr 16).toChar()
            block[1] = state.left.toChar()
            block[2] = (state.right ushr 16).toChar()
            block[3] = state.right.toChar()
            BlowfishMath.reverse(keys)

            val position = state.index
            // Each block writes four chars starting at position * 2; for example, position 2 fills
            // out[4] through out[7].
            out[position * 2] = block[0]
            out[position * 2 + 1] = block[1]
            out[position * 2 + 2] = block[2]
            out[position * 2 + 3] = block[3]

            // The return value is discarded; only the call's effect on state matters here.
            invokeCached(-1207453755, state, state) {
                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                (ReflectionCache.loadClass(
                    java.lang.Long.signum(zoomTimeout) + 2753,
                    45 - (ViewConfiguration.getEdgeSlop() shr 16),
                    View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                ) as Class<*>).getMethod(methodName(0, 0x37, 0), Any::class.java, Any::class.java)
            }
        }
        // Only the first length chars are returned; create passes c, for example 28.
        return String(out, 0, length)
    }

    // Rebuilds a method name from the running sums of nameBytes
    private fun methodName(start: Int, base: Int, size: Int): String {
        // Deltas are read from index 4 + 2 * start onward, and each added delta yields the next
        // byte. With size 0, length is 1, so the loop stores one byte and stops without reading
        // nameBytes.
        var index = start * 2 + 4
        var value = 122 - base
        val length = size * 4 + 1
        val bytes = ByteArray(length)
        var position = 0
        while (true) {
            bytes[position] = value.toByte()
            if (position == length - 1) {
                break
            }
            val delta = nameBytes[index]
            position++
            index++
            value += delta
        }
        // Each byte becomes one char with a zero high byte
        return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
    }

    // Looks a method up once through the shared reflection cache and invokes it statically
    private fun invokeCached(cacheKey: Int, vararg args: Any?, lookup: () -> Method): Any? {
        try {
            val values = ReflectionCache.values
            // Methods are memoised per cacheKey, so every later call with the same key skips its
            // lookup.
            var method = values[cacheKey]
            if (method == null) {
                method = lookup()
                values[cacheKey] = method
            }
            // A null receiver means the looked-up method is expected to be static.
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Rethrows the wrapped cause, for example the target of an InvocationTargetException,
            // so callers see the underlying exception rather than the reflection wrapper.
            throw e.cause ?: e
        }
    }
}
