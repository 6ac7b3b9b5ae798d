/*
 * Supplies SearchClient's lazy delegate: invoke calls create, which returns the SearchService held
 * by ServiceLocator or throws NotImplementedError. The error text is built by decodeString, which
 * permutes the chars and then rewrites each one through reflectively found methods cached in
 * ReflectionCache.values. decodeBytes builds those method names from keyBytes. All calls share
 * mutable counters kept modulo 128, and initKeys must run in init before either decoder reads
 * keyBytes or keySeed.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

internal object SearchServiceFactory : () -> SearchService {

    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0

    /**
     * XORed with a fixed constant for SymbolPermutation.permute, and passed unchanged as the third
     * argument of the per-char method.
     */
    private var cipherKey: Long = -7849906399315886719

    private var stateA: Int = 0
    private var stateB: Int = 1
    private var cursorA: Int = 0
    private var cursorB: Int = 1

    init {
        initKeys()
        val counter = cursorA + 17
        cursorB = counter % 128
    }

    override fun invoke(): SearchService {
        // Starting from cursorB 17 (set in init), counter is 112 so cursorA becomes 112, then
        // nextCounter is 141, cursorB becomes 13, and the odd value returns the service directly.
        val counter = cursorB + 95
        cursorA = counter % 128
        val service = create()
        val nextCounter = cursorA + 29
        cursorB = nextCounter % 128
        if (nextCounter % 2 == 0) {
            88 / 0
            return service
        }
        return service
    }

    /** Fetches the registered [SearchService], failing when none is registered. */
    fun create(): SearchService {
        val instance = ServiceLocator.get(SearchService::class)
        if (instance != null) {
            val counter = cursorA
            cursorB = (counter + 39) % 128
            val service = instance as SearchService
            cursorB = (counter + 77) % 128
            return service
        }
        val simpleName = SearchService::class.simpleName
        val length = 1 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        throw NotImplementedError(simpleName + decodeString("", length).intern())
    }

    // Decodes an obfuscated string; every char past the 4-char header is transformed by a reflectively loaded method.
    private fun decodeString(
        s: String, length: Int
    ): String {
        val startCounter = stateB + 5
        stateA = startCounter % 128
        if (startCounter % 2 != 0) {
            s.toCharArray()
            throw NullPointerException()
        }
        val charArray = s.toCharArray()
        val cursor = CipherState()
        val charArray2 = SymbolPermutation.permute(cipherKey xor 0x20cfb2083ae7f17cL, charArray, length)
        // The first four chars act as a repeating key: a char at i is XORed with the char at i %
        // 4, so i = 9 uses index 1.
        cursor.index = 4
        while (cursor.index < charArray2.size) {
            val i = cursor.index
            val loopCounter = stateB + 103
            stateA = loopCounter % 128
            val offset = i - 4
            cursor.offset = offset
            val mixed = (charArray2[i].code xor charArray2[i % 4].code).toLong()
            val position = offset.toLong()
            val key = cipherKey
            val values = ReflectionCache.values
            charArray2[i] = try {
                // Looked up by reflection only on the first char and stored under a fixed key, so
                // later chars reuse the cached Method.
                var method = values.get(-1163533244)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        View.resolveSizeAndState(0, 0, 0) + 1976,
                        35 - Color.green(0),
                        (View.resolveSizeAndState(0, 0, 0) + 58425).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = (b - 1).toByte()
                    val name = decodeBytes(b.toShort(), b1, (b1 + 1).toByte().toInt())
                    method = cls.getMethod(
                        name,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    values.put(-1163533244, method)
                }
                (method as Method).invoke(null, mixed, position, key) as Char
            } catch (e: Throwable) {
                // Reflection wraps what the invoked method throws; rethrowing the cause surfaces
                // the original exception.
                throw e.cause ?: e
            }

            // Advances the cursor to the next char
            try {
                // The loop has no increment of its own, so it ends only if this call changes
                // cursor.index; the same CipherState is passed as both arguments.
                var method = values.get(-831259137)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        1259 - View.resolveSizeAndState(0, 0, 0),
                        44 - TextUtils.getOffsetBefore("", 0),
                        (Gravity.getAbsoluteGravity(0, 0) + 29063).toChar()
                    ) as Class<*>
                    // keySeed is 239 after initKeys, so b is 1 and b1 is -1, giving count 0.
                    val b = (keySeed and 1).toByte()
                    val b1 = (-b).toByte()
                    val name = decodeBytes(b.toShort(), b1, (b1 + 1).toByte().toInt())
                    method = cls.getMethod(name, Any::class.java, Any::class.java)
                    values.put(-831259137, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Drops the four header chars; an array of exactly four gives an empty string.
        return String(charArray2, 4, charArray2.size - 4)
    }

    // Builds a short name from the key bytes; each byte becomes one Latin-1 char.
    private fun decodeBytes(s: Short, b: Byte, count: Int): String {
        // Both callers pass count 0, so size is 1 and length 0: the loop writes the starting key
        // byte and returns before reading keyBytes.
        var key = 106 - s * 4
        var index = b + 4
        val bArr = this.keyBytes
        val size = count * 3 + 1
        val bArr2 = ByteArray(size)
        val length = size - 1
        // Skipped once initKeys has set keyBytes to an empty array.
        if (bArr == null) {
            key += length
        }
        var i = 0
        while (true) {
            bArr2[i] = key.toByte()
            if (i == length) {
                return String(bArr2, Charsets.ISO_8859_1)
            }
            // Each further byte adds the next keyBytes entry to the running key, reading from
            // index b + 5 onward.
            index++
            i++
            key = bArr!![index] + key
        }
    }

    private fun initKeys() {
        this.keyBytes = byteArrayOf()
        this.keySeed = 239
    }

}
