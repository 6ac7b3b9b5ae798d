/*
 * Holds a session key and its expiry as a Gson-mapped data class, and renders it as text by
 * joining its field values with text fragments that are decoded at run time. The companion's
 * decode turns packed int blocks into characters through a 16-round Feistel loop. Its key schedule
 * and per-round step come from static methods that cachedMethod resolves by reflection and stores
 * in ReflectionCache.values. unwrapping rethrows the cause of any failure in those reflective
 * calls.
 */
package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

data class SessionKey(@SerializedName("key") val key: String, @SerializedName("expiresAt") val expiresAt: String, 
							@SerializedName("expiresAtTimestamp") val expiresAtTimestamp: Long, @SerializedName("keyBody") val keyBody: String) {

    override fun toString(): String {
        // Decoded fragments alternate with field values in declaration order: key, expiresAt,
        // expiresAtTimestamp, keyBody, then a closing parenthesis. Each length argument trims its
        // fragment to that many characters.
        val opening = decode(intArrayOf(), 21).intern()
        val currentKey = key
        val afterKey = decode(intArrayOf(), 12).intern()
        val currentExpiresAt = expiresAt
        val afterExpiresAt = decode(intArrayOf(), 21).intern()
        val currentTimestamp = expiresAtTimestamp
        val afterTimestamp = decode(intArrayOf(), 10).intern()
        return opening + currentKey + afterKey + currentExpiresAt + afterExpiresAt + currentTimestamp +
            afterTimestamp + keyBody + ")"
    }

    private companion object {
        private val codeBytes: ByteArray = byteArrayOf()
        private val keyTable: IntArray = intArrayOf()

        // Rethrows the underlying cause of a failed reflective call, or the failure itself.
        private inline fun <T> unwrapping(block: () -> T): T {
            try {
                return block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Resolves a method reflectively once and keeps it in the shared cache.
        private fun cachedMethod(cacheKey: Int, classId: Int, classLength: Int, classSeed: Char,
                                 nameSeed: Int, vararg parameterTypes: Class<*>): Method {
            val cache = ReflectionCache.values
            // The cache is looked up by cacheKey. The first call resolves the owner class and
            // method and stores the method, so later calls with the same key skip reflection and
            // ignore their other arguments.
            var method = cache[cacheKey]
            if (method == null) {
                val owner = ReflectionCache.loadClass(classId, classLength, classSeed) as Class<*>
                method = owner.getMethod(decodeName(0, nameSeed, 0), *parameterTypes)
                cache[cacheKey] = method
            }
            return method as Method
        }

        private fun transformKeys(): IntArray {
            // Each keyTable entry is passed in order through the reflective Int method. An empty
            // table yields an empty array.
            val result = IntArray(keyTable.size)
            for (i in keyTable.indices) {
                result[i] = unwrapping {
                    cachedMethod(-414434691, 2211, 35, 6493.toChar(), 0x39, Int::class.java)
                        .invoke(null, keyTable[i]) as Int
                }
            }
            return result
        }

        // Decrypts a block-encoded string to the given number of characters.
        private fun decode(data: IntArray, length: Int): String {
            val state = CipherState()
            val block = CharArray(4)
            val out = CharArray(data.size * 2)
            val firstPass = transformKeys()
            val keys = IntArray(firstPass.size)
            // keys is sized by the first pass but filled from the second, so only as many entries
            // as the first pass produced are copied.
            val secondPass = transformKeys()
            System.arraycopy(secondPass, 0, keys, 0, firstPass.size)
            state.index = 0
            while (state.index < data.size) {
                var position = state.index
                // Each data int supplies two chars, its high and low 16 bits. Two consecutive ints
                // make one block, whose left and right 32-bit halves are rebuilt below.
                block[0] = (data[position] shr 16).toChar()
                block[1] = data[position].toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                position++
                block[3] = data[position].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // keys goes through BlowfishMath.reverse here and again after the block, so every
                // block's rounds are bracketed by the two calls.
                BlowfishMath.reverse(keys)
                for (round in 0 until 16) {
                    state.left = state.left xor keys[round]
                    val mixed = BlowfishMath.roundFunction(state.left)
                    // The round's new right half comes from a reflective call given the state and
                    // the mixed value, while the old right half becomes the new left, as in a
                    // Feistel round.
                    val result = unwrapping {
                        cachedMethod(-264183923, 2337, 38, 45425.toChar(), 0,
                            Any::class.java, Int::class.java, Any::class.java, Any::class.java)
                            .invoke(null, state, mixed, state, state) as Int
                    }
                    state.left = state.right
                    state.right = result
                }
                // Both halves are saved first because each assignment below needs the other's old
                // value. Indexing keys[16] and keys[17] requires keys to hold at least 18 entries.
                val previousLeft = state.left
                val previousRight = state.right
                state.right = previousLeft xor keys[16]
                state.left = previousRight xor keys[17]
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlowfishMath.reverse(keys)
                // A block starting at data index i fills out[2i] through out[2i+3]; for i = 2 that
                // is out[4] through out[7].
                val offset = state.index * 2
                out[offset] = block[0]
                out[offset + 1] = block[1]
                out[offset + 2] = block[2]
                out[offset + 3] = block[3]
                // Nothing else in the loop changes state.index, so the loop's progress depends on
                // this call.
                unwrapping {
                    cachedMethod(-1207453755, 2754, 45, 0.toChar(), 0x37, Any::class.java, Any::class.java)
                        .invoke(null, state, state)
                }
            }
            return String(out, 0, length)
        }

        // Decodes a reflective method name from the byte table.
        private fun decodeName(first: Int, second: Int, third: Int): String {
            // With first and third both 0, as cachedMethod passes them, index starts at 4 and
            // length is 1. The loop therefore returns after the first byte, 122 minus second,
            // without reading codeBytes.
            var index = 4 - first * 3
            val length = 1 - third * 3
            var value = 122 - second
            val source = codeBytes
            val out = ByteArray(length)
            var position = 0
            while (true) {
                out[position] = value.toByte()
                if (++position == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                // Each further byte is the previous value minus the next source byte, read from
                // index upward. Bytes map one-to-one to chars through ISO-8859-1.
                val next = source[index]
                index++
                value = -next + value
            }
        }
    }
}
