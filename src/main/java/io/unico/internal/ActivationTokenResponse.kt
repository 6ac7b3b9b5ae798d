/*
 * Holds an activation-token reply whose three string fields Gson fills from the JSON keys
 * activationToken, message and code, with value equality over all three. toString builds its text
 * from labels produced by the companion's decode routine. decode copies a slice of a character
 * table and reshapes it step by step. Its per-character transforms are public static methods that
 * callCached looks up by reflection through ReflectionCache. Each method's name comes from nameOf,
 * and each looked-up Method is cached under an integer key so the lookup happens once.
 */
package io.unico.internal

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import java.nio.charset.Charset
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

class ActivationTokenResponse(
    @SerializedName("activationToken")
    private var activationToken: String,

    @SerializedName("message")
    private var message: String,

    @SerializedName("code")
    private var code: String
) {

    /**
     * Identity returns true at once; otherwise the fields are compared in the order
     * activationToken, message, code, and the first mismatch gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return if (other is ActivationTokenResponse) {
            if (activationToken != other.activationToken) {
                false
            } else if (message != other.message) {
                false
            } else code == other.code
        } else {
            false
        }
    }

    /**
     * Combines the same three fields as equals, so equal objects get equal hashes: for field
     * hashes a, b, c the result is (31·a + b)·31 + c = 961a + 31b + c.
     */
    override fun hashCode(): Int {
        var result = activationToken.hashCode()
        result = 31 * result + message.hashCode()
        return 31 * result + code.hashCode()
    }

    fun activationToken(): String {
        return activationToken
    }

    override fun toString(): String {
        // The labels are decoded again on every call and then interned; the second and third pass
        // reverse = true.
        val prefix = decode("", intArrayOf(), false).intern()
        val messageLabel = decode("", intArrayOf(), true).intern()
        val codeLabel = decode("", intArrayOf(), true).intern()
        return prefix + activationToken + messageLabel + message + codeLabel + code + ""
    }

    private companion object {
        private val nameKey = byteArrayOf()
        private val encodedChars = charArrayOf()

        /**
         * params holds start, length, offset and rotation in that order. The steps run as table
         * transform, optional flag mixing, rotation, reversal and offset, and each step works on
         * the previous one's output.
         */
        private fun decode(input: String?, params: IntArray, reverse: Boolean): String {
            val flags = input?.toByteArray(Charset.forName(""))
            val state = CipherState()
            val start = params[0]
            val length = params[1]
            val offset = params[2]
            val rotation = params[3]

            // every table character is first passed through the looked-up transform
            val table = CharArray(encodedChars.size)
            for (i in encodedChars.indices) {
                table[i] = callCached(
                    782941219, 2166, 0.toChar(), 51, { nameOf(0, 0, 2) },
                    arrayOf(Int::class.java), encodedChars[i].code
                ) as Char
            }

            var result = CharArray(length)
            System.arraycopy(table, start, result, 0, length)

            // Flags come from the bytes of input, one per position: a flag of 1 picks one
            // transform and any other value picks the other, and both receive the current
            // character and the previous mixed character.
            if (flags != null) {
                val mixed = CharArray(length)
                state.index = 0
                var previous = 0.toChar()
                // The loop only ends because the cached call below advances state.index. previous
                // must be read before that call, while the index still points at the character
                // just written.
                while (state.index < length) {
                    val position = state.index
                    val current = result[position]
                    mixed[position] = if (flags[position].toInt() == 1) {
                        callCached(
                            958688991, 1128, 2809.toChar(), 47, { nameOf(0, 0, 1) },
                            arrayOf(Int::class.java, Int::class.java), current.code, previous.code
                        ) as Char
                    } else {
                        callCached(
                            446475258, 244, 0.toChar(), 52, { "" },
                            arrayOf(Int::class.java, Int::class.java), current.code, previous.code
                        ) as Char
                    }
                    previous = mixed[state.index]
                    // moves state.index on to the next position
                    callCached(
                        2132729809, 582, 0.toChar(), 48, { nameOf(0, 0, 0) },
                        arrayOf(Any::class.java, Any::class.java), state, state
                    )
                }
                result = mixed
            }

            // Rotates left by rotation: with length 5 and rotation 2, split is 3, so "abcde"
            // becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }

            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    state.index = state.index + 1
                }
                result = reversed
            }

            // Subtracts the offset from each character code, for example 'e' (101) with offset 4
            // becomes 'a' (97); an offset of 0 or less skips this step.
            if (offset > 0) {
                state.index = 0
                while (state.index < length) {
                    result[state.index] = (result[state.index].code - params[2]).toChar()
                    state.index = state.index + 1
                }
            }

            return String(result)
        }

        /**
         * Resolves the owner class and the public method only on a key's first use. invoke gets a
         * null receiver, so each target must be static.
         */
        private fun callCached(
            key: Int,
            classId: Int,
            classTag: Char,
            classSize: Int,
            name: () -> String,
            types: Array<Class<*>>,
            vararg args: Any?
        ): Any? {
            try {
                val cache = ReflectionCache.values
                var method = cache[key]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(classId, classTag, classSize) as Class<*>
                    method = owner.getMethod(name(), *types)
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // surface what the target threw instead of the reflection wrapper
                throw e.cause ?: e
            }
        }

        /**
         * The length is 1 − 2·lengthSeed, so lengthSeed 0 gives 1. In that case the loop returns
         * after storing seed·2 + 97 and never reads nameKey.
         */
        private fun nameOf(lengthSeed: Int, index: Int, seed: Int): String {
            val length = 1 - lengthSeed * 2
            val key = nameKey
            var value = seed * 2 + 97
            var position = index * 4 + 4
            val bytes = ByteArray(length)
            var count = 0
            while (true) {
                bytes[count++] = value.toByte()
                if (count == length) {
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // Each later byte is the previous one minus the nameKey entry read from position,
                // which starts at index·4 + 4.
                value += -key[position]
                position++
            }
        }
    }
}
