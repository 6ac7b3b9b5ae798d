/*
 * Builds the capture's TouchablesService from a singleton function object. invoke delegates to
 * createTouchablesService, which looks up the registered TransformSource in ServiceLocator and
 * wraps it, a new FocusTracker and Dispatchers.IO in a TouchablesServiceImpl. With no
 * TransformSource registered it throws NotImplementedError, naming the missing type and appending
 * a suffix that decryptString rebuilds. decryptString and decodeName read seedKey and
 * encodedBytes, so the init block sets them before either can run, and both cache their reflective
 * Method lookups in ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.unico.internal.SymbolPermutation
import java.lang.reflect.Method
import kotlinx.coroutines.Dispatchers

/**
 * Implementing () -> TouchablesService lets callers pass this object wherever a no-argument
 * factory for the service is expected.
 */
internal object TouchablesServiceFactory : () -> TouchablesService {
    private var encodedBytes: ByteArray? = null
    private var decodeSeed: Int = 0
    /**
     * Mixed into the permutation key and passed as the third argument of the per-character helper.
     */
    private var seedKey: Long = 0L
    private var cipherCounter: Int = 0
    private var cipherCounterAlt: Int = 1
    private var invokeCounter: Int = 0
    private var invokeCounterAlt: Int = 1

    init {
        initEncodedBytes()
        initSeedKey()
        val step = invokeCounterAlt + 27
        invokeCounter = step % 128
    }

    override fun invoke(): TouchablesService {
        val step = invokeCounterAlt + 115
        invokeCounter = step % 128
        val touchables = createTouchablesService()
        val step2 = invokeCounter + 71
        invokeCounterAlt = step2 % 128
        return touchables
    }

    /**
     * Each call builds a new FocusTracker and a new service; only the TransformSource comes from
     * the registry.
     */
    fun createTouchablesService(): TouchablesService {
        val focusTracker = FocusTracker()
        val ioDispatcher = Dispatchers.IO
        val transform = ServiceLocator.resolve(TransformSource::class)
        // A null from ServiceLocator.resolve falls through to the NotImplementedError below.
        if (transform != null) {
            return TouchablesServiceImpl(focusTracker, ioDispatcher, transform as TransformSource)
        }
        val simpleName = TransformSource::class.simpleName
        val message = simpleName + decryptString("", KeyEvent.keyCodeFromString("")).intern()
        throw NotImplementedError(message)
    }

    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        decodeSeed = 199
    }

    private fun initSeedKey() {
        seedKey = 2384899761167292370L
    }

    // Decodes an obfuscated string; each character is mixed through reflectively resolved helpers.
    private fun decryptString(encoded: String?, seed: Int): String {
        val chars: CharArray? = if (encoded != null) {
            val step = cipherCounter + 9
            cipherCounterAlt = step % 128
            encoded.toCharArray()
        } else {
            null
        }
        val state = CipherState()
        // The permuted buffer carries four leading chars that serve as XOR keys for the rest, so
        // decoding starts at index 4 and the result drops them.
        val buffer: CharArray = SymbolPermutation.permute(seedKey xor 0x20cfb2083ae7f17cL, chars, seed)
        state.index = 4
        while (true) {
            val position = state.index
            if (position >= buffer.size) {
                return String(buffer, 4, buffer.size - 4)
            }
            val step = cipherCounterAlt + 113
            cipherCounter = step % 128
            // offset is the char's place in the returned string, e.g. buffer position 7 gives
            // offset 3.
            val offset = position - 4
            state.offset = offset
            // Each char is XORed with one of the four leading chars, picked by position % 4, e.g.
            // position 6 uses buffer[2].
            val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
            val values = ReflectionCache.values
            val decoded: Char = try {
                // The helper Method is looked up once and cached under a fixed key, so later chars
                // and calls skip class loading.
                var method = values[-1163533244]
                if (method == null) {
                    val loaded = ReflectionCache.loadClass(
                        1976 - (Process.myPid() shr 22),
                        KeyEvent.normalizeMetaState(0) + 35,
                        (58425 - Color.argb(0, 0, 0, 0)).toChar()
                    ) as Class<*>
                    val name = decodeName(0, -1, 1)
                    method = loaded.getMethod(
                        name,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    values[-1163533244] = method
                }
                (method as Method).invoke(null, mixed, offset.toLong(), seedKey) as Char
            } catch (e: Throwable) {
                // Reflective invoke wraps the helper's exception; rethrowing its cause hands
                // callers the original error.
                throw e.cause ?: e
            }
            buffer[position] = decoded
            // Nothing else in the loop changes state.index, so the loop ends only through this
            // reflected call moving it forward.
            try {
                var method = values[-831259137]
                if (method == null) {
                    val classIndex = 1259 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    val classLength = 44 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val loaded = ReflectionCache.loadClass(
                        classIndex,
                        classLength,
                        (29064 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar()
                    ) as Class<*>
                    val name = decodeName(0, -1, 0)
                    method = loaded.getMethod(name, Any::class.java, Any::class.java)
                    values[-831259137] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val step2 = cipherCounterAlt + 57
            cipherCounter = step2 % 128
        }
    }

    // Builds a reflective member name from the encoded byte table.
    private fun decodeName(lengthKey: Int, start: Int, base: Int): String {
        var position = start + 4
        val source = encodedBytes
        // Both callers pass lengthKey 0, so the name is one byte and the loop returns on its first
        // pass without reading the table.
        val length = 1 - lengthKey * 2
        var value = base * 4 + 102
        val result = ByteArray(length)
        val last = length - 1
        var index = 0
        if (source == null) {
            value = -position + value
        }
        while (true) {
            position++
            result[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                return String(result, Charsets.ISO_8859_1)
            }
            // For longer names each further byte is the running value minus the next table byte.
            val current = source!![position]
            index = next
            value = -current + value
        }
    }
}
