/*
 * Maps what the data source fetches into a CaptureResult, and keeps in its companion object a
 * routine that turns a run of encodedChars into a String. decodeString makes two passes over the
 * requested range. The first pass sends each char through a mixing helper and a combining helper,
 * which also takes the position, decodeKey and a caller key. The second pass narrows each long to
 * a char. The helper methods are found by reflection, named through decodeName and cached in
 * ReflectionCache.values, and the companion fields are mutable state shared by every call.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureResultRepositoryImpl(
    private val dataSource: CaptureResultDataSource
) : CaptureResultRepository {

    /**
     * Suspends on the data source's fetch and then maps the result; an exception from either step
     * reaches the caller unchanged.
     */
    override suspend fun fetch(): CaptureResult {
        return CaptureResultMapper.map(dataSource.fetch())
    }

    companion object {
        /**
         * decodeName reads this table from a start index and subtracts each entry from a running
         * byte value.
         */
        private var decodeTable: ByteArray = ByteArray(0)
        private var decodeSeed: Int = 177
        /**
         * stateCursor and stateStep are rewritten on each loop pass as (other + constant) % 128,
         * so both stay within 0..127.
         */
        private var stateCursor: Int = 0
        private var stateStep = 1
        private var switchCounter = 0
        private var switchStep = 1
        /**
         * decodeString reads from this array starting at offset, so offset + length must not
         * exceed its size.
         */
        private var encodedChars: CharArray = CharArray(0)
        /**
         * Passed as the seed argument to the combining helper for every character.
         */
        private var decodeKey = 3852966251235912435L

        init {
            decodeTable = ByteArray(0)
            decodeSeed = 177
            stateCursor = 0
            stateStep = 1
            switchCounter = 0
            switchStep = 1
            encodedChars = charArrayOf()
            decodeKey = 3852966251235912435L
        }

        // Decodes a string from encodedChars through reflectively resolved helper methods.
        private fun decodeString(key: Char, offset: Int, length: Int, os: Array<Any?>) {
            try {
                // Only the reflective advance helper changes cursor.index, so each loop ends only
                // if that helper moves index up to length.
                val cursor = CipherState()
                // Holds one long per output character: the first pass fills it and the second
                // narrows it.
                val lArr = LongArray(length)
                cursor.index = 0
                stateCursor = (stateStep + 85) % 128
                while (cursor.index < length) {
                    val position = cursor.index
                    stateStep = (stateCursor + 99) % 128
                    val encoded = encodedChars[offset + position]
                    // Each helper is looked up once and stored under a fixed integer key, so later
                    // passes and later calls reuse the cached Method.
                    val values = ReflectionCache.values
                    var mixMethod = values.get(-885876667)
                    if (mixMethod == null) {
                        // The three loadClass arguments come from framework calls plus constants,
                        // and the result is cast to Class, so that class must expose the named
                        // public static method.
                        val owner = ReflectionCache.loadClass(
                            MotionEvent.axisFromString("") + 377,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 36,
                            (TextUtils.getTrimmedLength("") + 31242).toChar()
                        ) as Class<*>
                        val offsetKey: Byte = 0
                        val valueKey: Byte = offsetKey
                        val name = arrayOfNulls<Any>(1)
                        // With lengthKey 0, decodeName computes length = 0 * 3 + 1 = 1, so it
                        // writes one byte and returns without reading decodeTable.
                        decodeName(offsetKey, valueKey, valueKey, name)
                        mixMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values.put(-885876667, mixMethod)
                    }
                    // invoke is called with a null receiver, which requires a static method, and
                    // its result is cast to Long, so a different return type throws
                    // ClassCastException.
                    val mixed = (mixMethod as Method).invoke(null, encoded.code) as Long

                    // The position and the caller's key go into the combining call, so the same
                    // encoded char yields different results at different positions or with
                    // different keys.
                    val cursorValue = cursor.index.toLong()
                    val seed = decodeKey
                    var combineMethod = values.get(1900452394)
                    if (combineMethod == null) {
                        val classIndex = 64 - TextUtils.getOffsetBefore("", 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            classIndex,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 38,
                            (AndroidCharacter.getMirror('0').code - 48).toChar()
                        ) as Class<*>
                        combineMethod = owner.getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        values.put(1900452394, combineMethod)
                    }
                    lArr[position] = (combineMethod as Method).invoke(null, mixed, cursorValue, seed, key.code) as Long

                    var advanceMethod = values.get(-895814892)
                    if (advanceMethod == null) {
                        val classIndex = View.MeasureSpec.getSize(0) + 640
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ReflectionCache.loadClass(
                            classIndex,
                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 44,
                            ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 12842).toChar()
                        ) as Class<*>
                        val offsetKey: Byte = 0
                        val valueKey = (offsetKey + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // Here lengthKey is again 0, so the name is one byte long and differs from
                        // the first lookup only through valueKey 1.
                        decodeName(offsetKey, valueKey, (valueKey - 1).toByte(), name)
                        advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-895814892, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                }

                // The second pass reuses cursor and the cached advance helper, and
                // toInt().toChar() keeps the low 16 bits of each long.
                val cArr = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    stateCursor = (stateStep + 69) % 128
                    cArr[position] = lArr[position].toInt().toChar()
                    val values = ReflectionCache.values
                    var advanceMethod = values.get(-895814892)
                    // Repeats the advance-helper lookup if the cache entry is absent.
                    if (advanceMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 640,
                            45 - TextUtils.getTrimmedLength(""),
                            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 12841).toChar()
                        ) as Class<*>
                        val offsetKey: Byte = 0
                        val valueKey = (offsetKey + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(offsetKey, valueKey, (valueKey - 1).toByte(), name)
                        advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-895814892, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                }
                // The result goes back through os[0] instead of a return value.
                os[0] = String(cArr)
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's failure in InvocationTargetException, so
                // rethrowing the cause lets callers see the helper's own exception.
                throw e.cause ?: e
            }
        }

        /**
         * Builds lengthKey * 3 + 1 bytes: the first byte is valueKey * 6 + 98, and each later byte
         * subtracts the next table entry from the previous value. With lengthKey 1 and offsetKey 0
         * it makes four bytes and reads indices 4, 5 and 6.
         */
        private fun decodeName(offsetKey: Byte, valueKey: Byte, lengthKey: Byte, os: Array<Any?>) {
            val length = lengthKey * 3 + 1
            var value = valueKey * 6 + 98
            val bArr = decodeTable
            var index = 4 - offsetKey * 3
            val out = ByteArray(length)
            val last = length - 1
            var position: Int
            if (bArr == null) {
                val next = index + 1
                position = 0
                value = -index + value
                index = next
            } else {
                position = 0
            }
            while (true) {
                // toByte keeps only the low 8 bits, so the running int may leave byte range
                // without harm.
                out[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // ISO-8859-1 maps each byte to the char with the same code from 0 to 255, so
                    // the output has exactly one char per byte.
                    os[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                val b = bArr[index]
                index++
                position = next
                value = -b + value
            }
        }
    }
}
