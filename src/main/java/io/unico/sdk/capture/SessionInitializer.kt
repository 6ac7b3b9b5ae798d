/*
 * Supplies the registered SessionManager through ServiceLocator and throws NotImplementedError
 * when the lookup yields null. The error message suffix comes from decrypt, a 16-round Feistel
 * loop over int pairs whose round keys transformKey derives from KEY. Cipher steps call static
 * helpers found by reflection: invokeCached memoizes each Method in ReflectionCache.values under a
 * fixed id, and decodeName builds the helper names from NAME_DATA.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

object SessionInitializer : Function0<SessionManager> {
    // Cache ids of the reflectively resolved cipher helpers
    private const val TRANSFORM_METHOD_ID = -414434691
    private const val ROUND_METHOD_ID = -264183923
    private const val ADVANCE_METHOD_ID = -1207453755

    private val KEY = intArrayOf()
    private val NAME_DATA = byteArrayOf()

    /**
     * Lets the object serve as a () -> SessionManager factory; every call performs a new lookup.
     */
    override fun invoke(): SessionManager = create()

    fun create(): SessionManager {
        val type = SessionManager::class

        // When the locator returns null, the error message is the simple class name followed by a
        // decrypted suffix.
        val instance = ServiceLocator.resolve(type)
                ?: throw NotImplementedError(type.simpleName + decrypt(intArrayOf(), 28).intern())
        return instance as SessionManager
    }

    // Decodes an encrypted string literal, two chars per int pair, with a 16-round Feistel cipher
    private fun decrypt(data: IntArray, length: Int): String {
        val state = CipherState()
        val block = CharArray(4)
        val output = CharArray(data.size * 2)
        // transformKey runs twice, once for the size and once for the contents, so each KEY entry
        // passes through the helper twice.
        val keyLength = transformKey(KEY).size
        val roundKeys = IntArray(keyLength)
        System.arraycopy(transformKey(KEY), 0, roundKeys, 0, keyLength)
        state.index = 0
        while (state.index < data.size) {
            // Each step reads ints index and index + 1 and splits each into high and low 16-bit
            // chars, so data needs an even size.
            var index = state.index
            block[0] = (data[index] shr 16).toChar()
            block[1] = data[index].toChar()
            block[2] = (data[index + 1] shr 16).toChar()
            index++
            block[3] = data[index].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            BlowfishMath.reverse(roundKeys)
            for (round in 0 until 16) {
                state.left = state.left xor roundKeys[round]
                val mixed = BlowfishMath.roundFunction(state.left)
                // The reflective helper combines the round-function output with the state; its int
                // result becomes the new right half while the old right moves left.
                val result = invokeCached(ROUND_METHOD_ID, {
                    (ReflectionCache.loadClass(2337, 38, '\uB171') as Class<*>).getMethod(
                            decodeName(0, 0, 0),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                    )
                }, state, mixed, state, state) as Int
                state.left = state.right
                state.right = result
            }
            val swapped = state.left
            state.left = state.right
            state.right = swapped xor roundKeys[16]
            state.left = state.left xor roundKeys[17]
            block[0] = (state.left ushr 16).toChar()
            block[1] = state.left.toChar()
            block[2] = (state.right ushr 16).toChar()
            block[3] = state.right.toChar()
            BlowfishMath.reverse(roundKeys)
            // Two ints yield four chars, so for state.index 2 the block fills output positions 4
            // through 7.
            val position = state.index * 2
            output[position] = block[0]
            output[position + 1] = block[1]
            output[position + 2] = block[2]
            output[position + 3] = block[3]
            // Nothing else in the loop changes state.index, so this helper call is what moves
            // decoding to the next pair.
            invokeCached(ADVANCE_METHOD_ID, {
                (ReflectionCache.loadClass(2754, 45, '\u0000') as Class<*>).getMethod(
                        decodeName(0, 0, 0x37),
                        Any::class.java,
                        Any::class.java
                )
            }, state, state)
        }
        return String(output, 0, length)
    }

    private fun transformKey(key: IntArray): IntArray = IntArray(key.size) { index ->
        invokeCached(TRANSFORM_METHOD_ID, {
            (ReflectionCache.loadClass(2211, 35, '\u195D') as Class<*>).getMethod(
                    decodeName(0, 0, 0x39),
                    Int::class.javaPrimitiveType
            )
        }, key[index]) as Int
    }

    /**
     * Resolves the Method on the first use of an id and reuses it afterwards; the null receiver
     * means each helper is invoked as static.
     */
    private fun invokeCached(id: Int, lookup: () -> Method, vararg args: Any?): Any? {
        try {
            var method = ReflectionCache.values.get(id)
            if (method == null) {
                method = lookup()
                ReflectionCache.values.put(id, method)
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Any throwable with a cause is rethrown as that cause, which unwraps
            // InvocationTargetException so callers see the helper's own exception.
            throw e.cause ?: e
        }
    }

    // Decodes a helper method name as a running sum of byte deltas
    private fun decodeName(count: Int, offset: Int, seed: Int): String {
        // Example: count 2 and offset 1 give a 7-byte name starting at 122 - seed, each later byte
        // adding NAME_DATA positions 8 through 13 in turn; count 0 reads no NAME_DATA.
        var value = 122 - seed
        val length = count * 3 + 1
        var position = offset * 4 + 4
        val bytes = ByteArray(length)
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            if (index == length - 1) {
                break
            }
            value += NAME_DATA[position]
            position++
            index++
        }
        return String(bytes, Charsets.ISO_8859_1)
    }
}
