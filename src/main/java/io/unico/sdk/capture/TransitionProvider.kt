/*
 * Assembles the PendingTransition. create resolves HighlightSettings, AnimationProgress,
 * DrawingCache and ChildActivityStarter from the Injector into CoreDependencies, then pairs them
 * with a new ResultHolder and a resolved TransitionFinisher inside ActivityDependencies. Any type
 * the Injector cannot supply raises NotImplementedError, with a message suffix that decrypt
 * produces once. decrypt runs Feistel rounds over pairs of ints using round keys that decodeKeys
 * derives from keys. Its reflected helpers are memoized in ReflectionCache.values through
 * callCached.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

/**
 * Builds the [PendingTransition] that is registered with the [Injector].
 */
internal object TransitionProvider : () -> PendingTransition {

    private var nameBytes = byteArrayOf()
    private var nameSeed = 7
    private var keys = intArrayOf()

    override fun invoke(): PendingTransition {
        return create()
    }

    fun create(): PendingTransition {
        // The suffix is computed once, before any lookup, and shared by every resolve call, so
        // decrypt runs even when all dependencies are present.
        val suffix = decrypt(intArrayOf(), 28).intern()
        val core = CoreDependencies(
            resolve<HighlightSettings>(suffix),
            resolve<AnimationProgress>(suffix),
            resolve<DrawingCache>(suffix),
            resolve<ChildActivityStarter>(suffix),
        )
        // ResultHolder is the only dependency built here rather than taken from the Injector.
        val result = ResultHolder()
        val finisher = resolve<TransitionFinisher>(suffix)

        return PendingTransition(ActivityDependencies(core, result, finisher))
    }

    /**
     * Reifying T lets one helper both look up by T::class and cast. A null lookup throws with T's
     * simple name plus the suffix, and a value of another type fails the cast with
     * ClassCastException.
     */
    private inline fun <reified T : Any> resolve(suffix: String): T {
        val instance = Injector.get(T::class) ?: throw NotImplementedError(T::class.simpleName + suffix)
        return instance as T
    }

    // Looks up a method through the runtime cache and rethrows the underlying cause of a failed call.
    private fun callCached(key: Int, load: () -> Method, vararg args: Any?): Any? {
        try {
            var method = ReflectionCache.values[key] as Method?
            if (method == null) {
                method = load()
                ReflectionCache.values[key] = method
            }
            return method.invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Maps each entry of source through the same cached single-Int reflected method, keeping its
     * position, so the output has the same length as the input.
     */
    private fun decodeKeys(source: IntArray): IntArray {
        val decoded = IntArray(source.size)
        for (i in source.indices) {
            decoded[i] = callCached(-414434691, {
                (ReflectionCache.loadClass(2211, 35, 6493.toChar()) as Class<*>)
                    .getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
            }, source[i]) as Int
        }
        return decoded
    }

    // Decodes 16-round Feistel blocks of two ints each into the first [length] chars.
    private fun decrypt(input: IntArray, length: Int): String {
        val state = CipherState()
        val block = CharArray(4)
        // Each input int yields two chars, so out holds twice input.size chars.
        val out = CharArray(input.size * 2)
        // Round keys are derived afresh on every decrypt call.
        val roundKeys = decodeKeys(keys)
        state.index = 0
        while (state.index < input.size) {
            val position = state.index
            // Each int splits into its high and low 16 bits, because toChar keeps only the low 16
            // bits; for example, 0x00410042 gives the chars 0x0041 and 0x0042.
            block[0] = (input[position] shr 16).toChar()
            block[1] = input[position].toChar()
            block[2] = (input[position + 1] shr 16).toChar()
            block[3] = input[position + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // reverse is applied to roundKeys before the 16 rounds and again after the block is
            // finished, so every block goes through the same sequence of calls on the key array.
            BlowfishMath.reverse(roundKeys)
            for (round in 0 until 16) {
                // Each round XORs left with that round's key and mixes it through roundFunction.
                // The cached call combines the result with state to give the new right, and the
                // old right becomes left.
                state.left = state.left xor roundKeys[round]
                val mixed = BlowfishMath.roundFunction(state.left)
                val next = callCached(-264183923, {
                    (ReflectionCache.loadClass(2337, 38, 45425.toChar()) as Class<*>).getMethod(
                        decodeName(57, 0, 0),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                }, state, mixed, state, state) as Int
                state.left = state.right
                state.right = next
            }
            // After the last round the halves are swapped back, and then roundKeys[16] and
            // roundKeys[17] are XORed into right and left, so roundKeys needs at least 18 entries.
            val swapped = state.left
            state.left = state.right
            state.right = swapped
            val right = swapped xor roundKeys[16]
            state.right = right
            val left = state.left xor roundKeys[17]
            state.left = left
            // ushr splits each int back into two unsigned 16-bit chars for output.
            block[0] = (left ushr 16).toChar()
            block[1] = left.toChar()
            block[2] = (right ushr 16).toChar()
            block[3] = right.toChar()
            BlowfishMath.reverse(roundKeys)
            val index = state.index
            // Output goes to twice the block's start index, so input position 0 fills out[0..3]
            // and position 2 fills out[4..7].
            out[index * 2] = block[0]
            out[index * 2 + 1] = block[1]
            out[index * 2 + 2] = block[2]
            out[index * 2 + 3] = block[3]
            // The loop never changes state.index itself, so it only ends once this cached call
            // advances it.
            callCached(-1207453755, {
                // With nameSeed at 7, first is 2 and second is 0, so decodeName gets offset 2,
                // start 0 and size 0.
                val first = (nameSeed - 5).toByte()
                val second = (first - 2).toByte()
                (ReflectionCache.loadClass(2754, 45, 0.toChar()) as Class<*>).getMethod(
                    decodeName(first.toInt(), second.toInt(), second.toShort()),
                    Any::class.java,
                    Any::class.java
                )
            }, state, state)
        }
        return String(out, 0, length)
    }

    private fun decodeName(offset: Int, start: Int, size: Short): String {
        val source = nameBytes
        // count is 1 minus three times size, so size 0 gives one byte, the offset plus 65, and
        // nameBytes is not read. Each further byte would subtract the next nameBytes entry,
        // starting at index 4 minus four times start.
        val count = 1 - size * 3
        var value = offset + 65
        var position = 4 - start * 4
        val bytes = ByteArray(count)
        val last = count - 1
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            val step = source[position]
            position++
            index++
            value = -step + value
        }
    }
}
