/*
 * Holds three nullable camera-session values and exposes them as a map and as a display string
 * whose keys and labels are built at runtime by decodeString instead of being written as literals.
 * decodeString adds an offset to each input character, maps it through transformChar, then can
 * rotate and reverse the result before placing it in the caller's one-element array. transformChar
 * and advance call helper methods found by reflection; each Method is resolved once, with a name
 * from decodeTable, and kept in ReflectionCache.values under a fixed key.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method

data class CameraSessionInfo(
    val timeoutSession: Int?,
    val faceInferenceType: String?,
    val closedManually: String?
) {
    companion object {
        /**
         * Bytes that decodeTable subtracts from its running value for every character after the
         * first.
         */
        private val tableKey: ByteArray = byteArrayOf()
        /**
         * Passed as the second argument to every transformChar helper call.
         */
        private val stringTable: Int = -678669848

        // Decodes a protected string: each character is shifted, passed through a reflected
        // transform, then the result is optionally rotated and reversed.
        @JvmStatic
        private fun decodeString(step: Int, length: Int, useTable: Boolean, input: String?, keyLen: Int, cacheIdx: Array<Any?>) {
            // The result is not returned but stored in cacheIdx[0], so callers pass a one-element
            // array and read slot 0 afterwards.
            val buf: CharArray? = input?.toCharArray()
            val out = CharArray(length)
            val secXor = UnicoSecuritySDK11()

            // main loop
            secXor.position = 0
            // Nothing in this loop changes position directly, so it ends only because advance
            // moves secXor.position forward.
            while (secXor.position < length) {
                val index: Int = secXor.position

                // fetch next char value
                secXor.cursorValue = buf!![index]

                // compute new char value
                out[index] = (keyLen + secXor.cursorValue.code).toChar()
                // The offset-shifted code is replaced by whatever the reflected helper returns for
                // it.
                out[index] = transformChar(out[index])

                // advance counters
                advance(secXor)
            }

            // if there's a non-zero decode stage, rotate the characters
            if (step > 0) {
                secXor.shift = step
                val rotated = CharArray(length)
                System.arraycopy(out, 0, rotated, 0, length)
                // This is a left rotation by shift: for length 5 and shift 2, "abcde" becomes
                // "cdeab", this copy filling the last two slots and the next one filling the first
                // three.
                System.arraycopy(rotated, 0, out, rotated.size - secXor.shift, secXor.shift)
                System.arraycopy(rotated, secXor.shift, out, 0, rotated.size - secXor.shift)
            }

            // optionally reverse the array
            if (useTable) {
                val reversed = CharArray(out.size)
                secXor.position = 0
                while (secXor.position < out.size) {
                    // For size 4, position 0 reads index 3 and position 3 reads index 0.
                    val reverseIndex: Int = out.size - secXor.position - 1
                    reversed[secXor.position] = out[reverseIndex]
                    advance(secXor)
                }
                System.arraycopy(reversed, 0, out, 0, reversed.size)
            }

            val convertedBack: CharArray = out.copyOf()
            // The caller's slot gets a String made from a copy of the final buffer.
            cacheIdx[0] = String(convertedBack)
        }

        // Maps one character through a reflected helper method, looked up once and cached.
        @JvmStatic
        private fun transformChar(value: Char): Char {
            try {
                // The first call resolves and stores the Method; later calls reuse it without a
                // lookup.
                var method: Any? = ReflectionCache.values[-1726857978]
                if (method == null) {
                    val helperClass = ReflectionCache.loadClass(1502, 61, 12645.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeTable(-1, 1, 0, name)
                    method = helperClass.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.values[-1726857978] = method
                }
                return (method as Method).invoke(null, value.code, stringTable) as Char
            } catch (e: Throwable) {
                // Reflective invoke wraps the helper's exceptions, so the cause is rethrown to
                // surface the helper's own error.
                throw e.cause ?: e
            }
        }

        // Moves the decoder's position forward through a reflected helper method, looked up once and cached.
        @JvmStatic
        private fun advance(secXor: UnicoSecuritySDK11) {
            try {
                var method: Any? = ReflectionCache.values[2137376619]
                if (method == null) {
                    val helperClass = ReflectionCache.loadClass(2894, 39, 6952.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeTable(-1, 0, 0, name)
                    method = helperClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.values[2137376619] = method
                }
                (method as Method).invoke(null, secXor, secXor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Builds a string of count * 3 + 1 chars starting from base * 2 + 112, each later char
         * subtracting tableKey[index]; with count 0, as both callers pass, size is 1 and it
         * returns after the first write, before tableKey is read.
         */
        @JvmStatic
        private fun decodeTable(start: Byte, base: Byte, count: Short, cacheIdx: Array<Any?>) {
            var calc: Int = base * 2 + 112
            var index: Int = start + 4
            val size: Int = count * 3 + 1
            val resultTable = CharArray(size)
            var written = 0
            while (true) {
                index++
                // store as byte while preserving the single-byte character semantics
                resultTable[written] = (calc.toByte().toInt() and 0xFF).toChar()
                written++
                if (written == size) {
                    cacheIdx[0] = String(resultTable)
                    return
                }
                calc -= tableKey[index]
            }
        }
    }

    /**
     * Each key is decoded anew on every call and interned, so equal keys from repeated calls are
     * the same String instance.
     */
    fun asMap(): Map<String, Any?> {
        val firstKey = arrayOfNulls<Any>(1)
        decodeString(4, 4, true, "", 162, firstKey)
        val secondKey = arrayOfNulls<Any>(1)
        decodeString(4, 5, true, "", 169, secondKey)
        val thirdKey = arrayOfNulls<Any>(1)
        decodeString(4, 7, false, "", 165, thirdKey)
        return mapOf(
            (firstKey[0] as String).intern() to timeoutSession,
            (secondKey[0] as String).intern() to faceInferenceType,
            (thirdKey[0] as String).intern() to closedManually
        )
    }

    /**
     * Joins three decoded labels with the three field values in order, decoding the labels on
     * every call.
     */
    override fun toString(): String {
        val firstPart = arrayOfNulls<Any>(1)
        decodeString(6, 14, true, "", 150, firstPart)
        val secondPart = arrayOfNulls<Any>(1)
        decodeString(7, 8, false, "", 145, secondPart)
        val thirdPart = arrayOfNulls<Any>(1)
        decodeString(8, 10, false, "", 147, thirdPart)
        return (firstPart[0] as String).intern() + timeoutSession +
            (secondPart[0] as String).intern() + faceInferenceType +
            (thirdPart[0] as String).intern() + closedManually + ""
    }
}
