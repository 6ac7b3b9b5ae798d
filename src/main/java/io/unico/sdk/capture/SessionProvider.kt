/*
 * Supplies the capture session on demand: create pulls a PendingTransition and a
 * CaptureComponents.Referrer out of the Injector and wraps them in a DefaultSession, throwing
 * NotImplementedError when either lookup returns null. The error text joins the missing type's
 * simple name with a suffix from decrypt. decrypt walks its input two chars at a time through 16
 * rounds, and each round's arithmetic step is a reflected method fetched through callCached.
 * Reflected methods are memoized in ReflectionCache.values under fixed integer keys, so each one
 * is loaded once and reused by every later round.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method

/**
 * Builds the [CaptureComponents.Session] that is registered with the [Injector].
 */
internal object SessionProvider : () -> CaptureComponents.Session {

    private var nameBytes = byteArrayOf()
    private val key0 = '\u2f0f'
    private val key1 = '\u6377'
    private val key2 = '\ua3b1'
    private val key3 = '\u8000'

    override fun invoke(): CaptureComponents.Session {
        return create()
    }

    fun create(): CaptureComponents.Session {

        // The transition is resolved before the referrer, so if both are absent the error names
        // PendingTransition.
        val transition = Injector.get(PendingTransition::class) as PendingTransition?
            ?: throw NotImplementedError(PendingTransition::class.simpleName + decrypt("", 28).intern())
        val keysHelper = Injector.get(CaptureComponents.Referrer::class) as CaptureComponents.Referrer?
            ?: throw NotImplementedError(CaptureComponents.Referrer::class.simpleName + decrypt("", 28).intern())

        return DefaultSession(transition, keysHelper)
    }

    // Looks up a method through the runtime cache and rethrows the underlying cause of a failed call.
    private fun callCached(key: Int, load: () -> Method, vararg args: Any?): Any? {
        try {
            // A cache hit skips load entirely, and only a miss runs the lambda and stores its
            // Method.
            var method = ReflectionCache.values[key] as Method?
            if (method == null) {
                method = load()
                ReflectionCache.values[key] = method
            }
            // The null receiver means the looked-up method is called as a static method.
            return method.invoke(null, *args)
        } catch (e: Throwable) {
            // Reflective calls wrap failures in InvocationTargetException, so rethrowing the cause
            // surfaces the callee's own exception; an exception without a cause is rethrown as is.
            throw e.cause ?: e
        }
    }

    private fun roundMethod(): Method {
        // first is -1 and second wraps to 0, so decodeName gets offset -1, start 0 and size 0, and
        // the looked-up method takes four Int parameters.
        val first = (-1).toByte()
        val second = (first + 1).toByte()
        val type = Int::class.javaPrimitiveType
        return (ReflectionCache.loadClass(3013, 45, 0.toChar()) as Class<*>)
            .getMethod(decodeName(first, second.toInt(), second.toShort()), type, type, type, type)
    }

    // Decodes pairs of chars with 16 TEA-like rounds and keeps the first [length] chars.
    private fun decrypt(s: String, length: Int): String {
        val chars = s.toCharArray()
        val cursor = CipherState()
        val out = CharArray(chars.size)
        cursor.index = 0
        val pair = CharArray(2)
        // Each pass consumes two chars, but the loop never changes cursor.index itself, so it only
        // ends once the cached call at the bottom advances it.
        while (cursor.index < chars.size) {
            val position = cursor.index
            pair[0] = chars[position]
            pair[1] = chars[position + 1]
            // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so every round
            // mixes in a different value.
            var sum = 58224
            for (round in 0 until 16) {
                val second = pair[1]
                // In the first half of a round, the new second char comes from the old second
                // char, a shift-and-add mix of the first char with key0, the first char shifted
                // right by 5, and key1.
                val mixedFirst = (pair[0].code + sum) xor ((pair[0].code shl 4) + (key0.code xor 0xED9B))
                val shiftedFirst = pair[0].code ushr 5
                pair[1] = callCached(-1908366260, { roundMethod() },
                    second.code, mixedFirst, shiftedFirst, key1.code) as Char
                val first = pair[0]
                // The second half repeats the pattern on the freshly updated second char with key2
                // and key3 to give the new first char, so the two halves must run in this order.
                val mixedSecond = (pair[1].code + sum) xor ((pair[1].code shl 4) + (key2.code xor 0xED9B))
                val shiftedSecond = pair[1].code ushr 5
                pair[0] = callCached(-1908366260, { roundMethod() },
                    first.code, mixedSecond, shiftedSecond, key3.code) as Char
                sum -= 40503
            }
            val index = cursor.index
            out[index] = pair[0]
            out[index + 1] = pair[1]
            callCached(-1606477812, {
                (ReflectionCache.loadClass(211, 45, 56463.toChar()) as Class<*>)
                    .getMethod("", Any::class.java, Any::class.java)
            }, cursor, cursor)
        }
        return String(out, 0, length)
    }

    private fun decodeName(offset: Byte, start: Int, size: Short): String {
        // value starts at 103 minus three times start, and each later byte subtracts the next
        // nameBytes entry. With size 0, count is 1, so the single byte is value and nameBytes is
        // never read.
        var value = 103 - start * 3
        var position = offset + 4
        val count = size * 2 + 1
        val source = nameBytes
        val bytes = ByteArray(count)
        var index = -1
        val last = count - 1
        while (true) {
            position++
            index++
            bytes[index] = value.toByte()
            if (index == last) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            value = -source[position] + value
        }
    }
}
