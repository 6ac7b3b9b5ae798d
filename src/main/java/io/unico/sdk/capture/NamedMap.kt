/*
 * Holds a name and a map, compares and hashes instances by those two fields, and renders them
 * between two decoded text fragments in toString. Every accessor also read-modify-writes counters
 * kept in the companion object and shared by all instances. Those counter updates never change
 * what equals or hashCode return. toString gets its fragments from decryptString. decryptString
 * runs SymbolPermutation.permute, then loops over the chars through two methods found by
 * reflection, named via decodeBytes and cached in ReflectionCache.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

/**
 * Class that holds a name together with a map of data
 */
class NamedMap(
    name: String,
    map: Map<Any, Any>
) {
    /**
     * The backing fields are read directly by equals, hashCode and toString, so those bypass the
     * getters' counter updates.
     */
    private val storedName: String = name
    private val storedMap: Map<Any, Any> = map

    /**
     * Gets the name
     * @return Returns the name
     */
    val name: String
        get() {
            // With stateA at 0, counter is 23 and stateB becomes 23.
            val counter = stateA + 23
            stateB = counter % 128
            if (counter % 2 == 0) {
                // Always fails with an ArithmeticException
                84 / 0
            }
            return storedName
        }

    /**
     * Gets the data
     * @return A Map that represents the data
     */
    val map: Map<Any, Any>
        get() {
            // With stateA at 0, counter is 115 and stateB becomes 115.
            val counter = stateA + 115
            stateB = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            return storedMap
        }

    /**
     * The counter writes on each path do not affect the result, which depends only on identity,
     * type, storedName and storedMap.
     */
    override fun equals(other: Any?): Boolean {
        var counter = stateA
        var next = (counter + 59) % 128
        stateB = next
        if (this === other) {
            stateB = (counter + 81) % 128
            counter += 93
            stateB = counter % 128
            return true
        }
        // Null and any non-NamedMap fall here and give false.
        if (other !is NamedMap) {
            next += 55
            stateA = next % 128
            return false
        }
        if (storedName != other.storedName) {
            return false
        }
        // Map.equals compares contents, so two distinct maps with the same entries count as equal.
        if (storedMap != other.storedMap) {
            val base = stateA
            stateB = (base + 67) % 128
            val parity = base + 79
            stateB = parity % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val counter = stateB + 107
        stateA = counter % 128
        // Uses the same two fields as equals, keeping the two consistent; a name hash of 2 and a
        // map hash of 5 give 2*31+5 = 67.
        return storedName.hashCode() * 31 + storedMap.hashCode()
    }

    override fun toString(): String {
        val firstOut = arrayOfNulls<Any>(1)
        // The key for the first fragment is the thread id shifted right by 22 bits.
        decryptString("", android.os.Process.myTid() shr 22, firstOut)
        val firstPart = (firstOut[0] as String).intern()
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        // The sign of the packed position selects the second key, -1, 0 or 1.
        val secondKey = if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1
        val secondOut = arrayOfNulls<Any>(1)
        decryptString("", secondKey, secondOut)
        // Result order: first fragment, name, second fragment, then the map's own toString.
        val str = firstPart + storedName + (secondOut[0] as String).intern() + storedMap + ""
        val counter = stateB + 67
        stateA = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return str
    }

    companion object {
        /**
         * cursorA and cursorB are updated only inside decryptString; stateA and stateB only in the
         * accessors above.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1
        /**
         * XORed with a constant before permute, and passed unchanged as the third argument of the
         * first reflected method.
         */
        private var seedLong: Long = 343001534732962758L
        private var byteTableSize: Int = 29
        /**
         * Source of the signed steps that decodeBytes adds up.
         */
        private val encodedBytes: ByteArray? = byteArrayOf()

        /**
         * Decodes [str] with [xorKey] into out[0], using helper methods loaded by reflection
         */
        private fun decryptString(str: String?, xorKey: Int, out: Array<Any?>) {
            // A null str leaves charArray null when it is passed to permute.
            var charArray: CharArray? = null
            if (str != null) {
                charArray = str.toCharArray()
                cursorA = (cursorB + 85) % 128
            }
            val stringDecipher = CipherState()
            val decodedChars = SymbolPermutation.permute(
                seedLong xor 0x20CFB2083AE7F17CL,
                charArray, xorKey
            )
            // Output starts at index 4 because the first four chars are the repeating key read as
            // index % 4.
            stringDecipher.index = 4
            while (true) {
                val index = stringDecipher.index
                // Chars before index 4 are dropped; 10 decoded chars yield a 6-char string.
                if (index >= decodedChars.size) {
                    out[0] = String(decodedChars, 4, decodedChars.size - 4)
                    return
                }
                cursorA = (cursorB + 121) % 128
                val offset = index - 4
                stringDecipher.offset = offset
                // Each char is XORed with key char index % 4; index 6 pairs with key char 2.
                val proxyInterceptorKey: Long =
                    (decodedChars[index].code xor decodedChars[index % 4].code).toLong()
                // Methods are cached under fixed int keys, so each reflective lookup runs once and
                // later calls reuse it.
                val cache = ReflectionCache.values
                val result = try {
                    var method = cache[-1163533244]
                    if (method == null) {
                        val classKey: Int = 1975 - TextUtils.indexOf("", '0')
                        val zoomTimeout: Long = ViewConfiguration.getZoomControlsTimeout()
                        val paramsClazz = ReflectionCache.loadClass(
                            classKey,
                            36 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1),
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 58425).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, nameOut)
                        method = paramsClazz.getMethod(
                            nameOut[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        cache.put(-1163533244, method)
                    }
                    (method as Method).invoke(null, proxyInterceptorKey, offset.toLong(), seedLong) as Char
                } catch (e: Throwable) {
                    // Rethrows the reflected method's own exception when it has a cause, otherwise
                    // the caught Throwable as is.
                    throw e.cause ?: e
                }
                // The decoded char overwrites its source in place before the next step.
                decodedChars[index] = result
                // Nothing in this loop increments stateDecipher.index, so the loop moves forward
                // only if this call updates it.
                try {
                    var method2 = cache[-831259137]
                    if (method2 == null) {
                        val classKey: Int = 1259 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        val threadTime: Long = SystemClock.currentThreadTimeMillis()
                        val length: Float = PointF.length(0.0f, 0.0f)
                        val clazz = ReflectionCache.loadClass(
                            classKey,
                            45 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                            (29063 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        // Only the low two bits of byteTableSize reach decodeBytes, and half is
                        // base minus one.
                        val base: Byte = (3 and byteTableSize).toByte()
                        val half: Byte = (base - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(base.toInt(), half.toShort(), half, nameOut)
                        method2 = clazz.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-831259137, method2)
                    }
                    (method2 as Method).invoke(null, stringDecipher, stringDecipher)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                cursorB = (cursorA + 105) % 128
            }
        }

        /**
         * Builds half*2+1 bytes. The first byte is 106 - 4*base, and each later byte adds the next
         * signed byte of encodedBytes, read from position 4 - 2*start. For example, half 1 gives 3
         * bytes built from two table entries.
         */
        private fun decodeBytes(base: Int, start: Short, half: Byte, out: Array<Any?>) {
            var value = 106 - base * 4
            var position = 4 - start * 2
            val bytes: ByteArray? = encodedBytes
            val size = half * 2 + 1
            val bArr = ByteArray(size)
            // A null table shifts the start position by one and raises the first value by size.
            if (bytes == null) {
                ++position
                value += size
            }
            var i = 0
            while (true) {
                bArr[i] = value.toByte()
                if (++i == size) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(size) { (bArr[it].toInt() and 0xff).toChar() })
                    return
                }
                val next = bytes!![position]
                ++position
                value += next
            }
        }
    }
}
