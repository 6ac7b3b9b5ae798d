/*
 * Holds a primary mode, a secondary mode and an optional error text. It exposes them through
 * getters, value-based equals and hashCode, and a toString that joins decoded label text with the
 * three values. Every getter, equals, hashCode and toString steps the companion counters
 * toggleCounter and hashCounter mod 128, and all instances share those counters. toString builds
 * its labels with buildString, which reads characters from encodedChars, turns each into a Long
 * through two reflected methods and advances a CipherState through a third, all cached in
 * ReflectionCache.values. decodeName produces those methods' names from dataBytes, which initData
 * sets when the companion is initialized.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class CaptureModeConfig(
    private val primaryMode: PrimaryMode,
    private val secondaryMode: SecondaryMode,
    private val errorText: String?,
)
{

    /**
     * Always returns primaryMode. With toggleCounter 0 it sets hashCounter to 63 and toggleCounter
     * to (63 + 13) mod 128 = 76.
     */
    fun getPrimaryMode(): PrimaryMode {
        val step = toggleCounter + 63
        val current = step % 128
        hashCounter = current
        val inferenceResult = primaryMode
        val i3 = current + 13
        toggleCounter = i3 % 128
        return inferenceResult
    }

    /**
     * With hashCounter 1, toggleCounter is set to 74 and then to (1 + 117) mod 128 = 118. Since
     * 118 is even, secondaryMode is returned.
     */
    fun getSecondaryMode(): SecondaryMode {
        val current = hashCounter
        val step = current + 73
        toggleCounter = step % 128
        val mode = secondaryMode
        val next = current + 117
        toggleCounter = next % 128
        if (next % 2 == 0) {
            return mode
        }
        throw NullPointerException()
    }

    /**
     * Returns errorText, which may be null. With hashCounter 1 the sum is 42, which is even, so
     * toggleCounter becomes 42 and hashCounter becomes (42 + 79) mod 128 = 121.
     */
    fun getErrorText(): String? {
        val step = hashCounter + 41
        var current = step % 128
        toggleCounter = current
        val s: String?
        if (step % 2 != 0) {
            s = errorText
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unreachable = 35 / 0
        } else {
            s = errorText
        }
        current += 79
        hashCounter = current % 128
        return s
    }

    /**
     * Identity returns true, and a non-CaptureModeConfig returns false. Otherwise the modes are
     * compared by reference and errorText by value, where two null texts count as equal.
     */
    override fun equals(other: Any?): Boolean {
        var toggle = toggleCounter
        val step = toggle + 65
        var current = step % 128
        hashCounter = current
        if (this === other) {
            current += 105
            toggleCounter = current % 128
            return true
        }
        if (other !is CaptureModeConfig) {
            current += 69
            toggleCounter = current % 128
            return false
        }
        // Reference comparison, so two distinct mode objects make the configs unequal even if
        // their contents match.
        if (primaryMode !== other.primaryMode) {
            return false
        }
        if (secondaryMode !== other.secondaryMode) {
            toggle += 37
            hashCounter = toggle % 128
            return false
        }
        if (errorText != other.errorText) {
            return false
        }
        val last = hashCounter + 53
        toggleCounter = last % 128
        return true
    }

    /**
     * Computes (primary * 31 + secondary) * 31 + text, where a null errorText contributes 0. The
     * result depends only on the three fields, so configs equal under equals hash alike.
     */
    override fun hashCode(): Int {
        val step = hashCounter + 115
        toggleCounter = step % 128
        val n3 = (primaryMode.hashCode() * 31 + secondaryMode.hashCode()) * 31
        val string = errorText
        val hashCode: Int
        if (string != null) {
            hashCode = string.hashCode()
            val next = hashCounter + 77
            toggleCounter = next % 128
        } else {
            hashCode = 0
        }
        return n3 + hashCode
    }

    /**
     * Joins three decoded label pieces with the values as piece, primaryMode, piece,
     * secondaryMode, piece, errorText and a closing parenthesis; a null errorText appears as the
     * text null. Each piece comes from buildString with a key character, a start offset into
     * encodedChars and a length computed from platform calls.
     */
    override fun toString(): String {
        val c = ((ViewConfiguration.getTouchSlop() shr 8) + 53652).toChar()
        val offset = ViewConfiguration.getScrollBarSize() shr 8
        val minVolume = AudioTrack.getMinVolume()
        val arr1 = arrayOfNulls<Any>(1)
        // The float comparison maps the volume to -1, 0 or 1, so the length is 24 minus that sign.
        buildString(c, offset, 24 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1), arr1)
        // buildString returns through the one-slot arr1, whose element is cast back to String and
        // interned.
        val s: String = (arr1[0] as String).intern()
        val s1: String = primaryMode.toString()

        val c2 = (54271 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val offset2 = packedPositionForGroup.compareTo(0L) + 24
        val length2 = 8 - TextUtils.lastIndexOf("", '0')
        val arr2 = arrayOfNulls<Any>(1)
        buildString(c2, offset2, length2, arr2)
        val s3: String = (arr2[0] as String).intern()
        val s4: String = secondaryMode.toString()

        val c3 = (TextUtils.lastIndexOf("", '0') + 19945).toChar()
        val offset3 = (Process.myTid() shr 22) + 33
        val length3 = TextUtils.indexOf("", "", 0) + 13
        val arr3 = arrayOfNulls<Any>(1)
        buildString(c3, offset3, length3, arr3)
        val s5: String = (arr3[0] as String).intern()

        val result = s + s1 + s3 + s4 + s5 + errorText + ")"
        val step = hashCounter + 3
        toggleCounter = step % 128
        if (step % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    companion object {
        private var dataBytes: ByteArray? = null
        private var dataKey: Int = 0

        /**
         * Kotlin runs companion initializers and init blocks in textual order. So this block runs
         * after dataBytes and dataKey get their declared values, and it replaces them. If it were
         * placed above those declarations, their initializers would run later and overwrite what
         * initData set.
         */
        init {
            initData()
        }

        private var rotationCounter: Int = 0
        private var stepCounter: Int = 1

        // Counters mixed into every accessor call.
        private var toggleCounter: Int = 0
        private var hashCounter: Int = 1

        private val encodedChars: CharArray = charArrayOf()
        /**
         * Passed as the third argument of the per-character reflected method for every character.
         */
        private val decodeKey: Long = 3718365601155735935L

        @JvmStatic
        internal fun initData() {
            dataBytes = byteArrayOf()
            dataKey = 41
        }

        // Decodes `length` characters of encodedChars starting at `offset` into result[0],
        // using methods looked up reflectively and cached in ReflectionCache.values.
        @JvmStatic
        private fun buildString(key: Char, offset: Int, length: Int, result: Array<Any?>) {
            // Runs in two passes. The first loop turns each encoded character into a Long in
            // decoded through two reflected methods; the second narrows those Longs into chars.
            // Both loops rely on the reflected advance call to move state.index, which is reset to
            // 0 before each loop starts.
            val state = CipherState()
            val decoded = LongArray(length)
            state.index = 0
            val step = stepCounter + 17
            rotationCounter = step % 128
            while (true) {
                val position = state.index
                if (position >= length) {
                    val chars = CharArray(length)
                    state.index = 0
                    while (true) {
                        val charPosition = state.index
                        if (charPosition >= length) {
                            result[0] = String(chars)
                            return
                        }
                        val branchStep = stepCounter + 103
                        rotationCounter = branchStep % 128
                        if (branchStep % 2 != 0) {
                            chars[charPosition] = decoded[charPosition].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = state
                                args[0] = state
                                val values = ReflectionCache.values
                                var method = values[-895814892]
                                if (method == null) {
                                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val pointLength = PointF.length(0.0f, 0.0f)
                                    val resolved = ReflectionCache.loadClass(
                                        (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 640,
                                        45 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                        (KeyEvent.keyCodeFromString("") + 12841).toChar()
                                    ) as Class<*>
                                    val nameSeed = (dataKey and 7).toByte()
                                    val nameOffset = (nameSeed - 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(nameSeed.toShort(), nameOffset.toInt(), nameOffset.toInt(), name)
                                    method = resolved.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    values[-895814892] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            throw NullPointerException()
                        }
                        // Converting Long to Int to Char keeps the low 16 bits of each decoded
                        // value.
                        chars[charPosition] = decoded[charPosition].toInt().toChar()
                        // Advances state.index through the cached method. The three lookup sites
                        // share one cache key, so whichever runs first fills it for the others.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val values = ReflectionCache.values
                            var method = values[-895814892]
                            if (method == null) {
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val resolved = ReflectionCache.loadClass(
                                    packedPositionForChild.compareTo(0L) + 641,
                                    46 - elapsedRealtimeNanos.compareTo(0L),
                                    (elapsedCpuTime.compareTo(0L) + 12840).toChar()
                                ) as Class<*>
                                val nameSeed = (dataKey and 7).toByte()
                                val nameOffset = (nameSeed - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toShort(), nameOffset.toInt(), nameOffset.toInt(), name)
                                method = resolved.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                values[-895814892] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                } else {
                    // Reads encodedChars[offset + position] for each position below length, so
                    // offset + length must not exceed its size, or the read throws
                    // ArrayIndexOutOfBoundsException.
                    val encoded = encodedChars[offset + position]
                    val values = ReflectionCache.values
                    val charValue: Long
                    try {
                        // The first reflected call maps the character's code to a Long.
                        val args = arrayOf<Any?>(encoded.code)
                        var method = values[-885876667]
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val resolved = ReflectionCache.loadClass(
                                uptimeMillis.compareTo(0L) + 375,
                                TextUtils.indexOf("", '0', 0, 0) + 37,
                                (31241 - TextUtils.lastIndexOf("", '0')).toChar()
                            ) as Class<*>
                            // Seed 0 and remaining 0 give decodeName a size-1 result, so the name
                            // is its starting value alone and dataBytes is not read.
                            val nameSeed: Byte = 0
                            val nameOffset: Byte = nameSeed
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameSeed.toShort(), nameOffset.toInt(), nameOffset.toInt(), name)
                            method = resolved.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-885876667] = method
                        }
                        charValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val stateIndex = state.index.toLong()
                    val currentKey = decodeKey
                    val decodedValue: Long
                    try {
                        // Arguments go in this order: the Long from the first call, the position,
                        // decodeKey and the key character's code.
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = currentKey
                        args[1] = stateIndex
                        args[0] = charValue
                        var method = values[1900452394]
                        if (method == null) {
                            val resolved = ReflectionCache.loadClass(
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 64,
                                -16777177 - Color.rgb(0, 0, 0),
                                Gravity.getAbsoluteGravity(0, 0).toChar()
                            ) as Class<*>
                            val types = arrayOfNulls<Class<*>>(4)
                            val longType = Long::class.javaPrimitiveType
                            types[0] = longType
                            types[1] = longType
                            types[2] = longType
                            types[3] = Int::class.javaPrimitiveType
                            method = resolved.getMethod("", *types)
                            values[1900452394] = method
                        }
                        decodedValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The stored Long becomes a character only in the second pass.
                    decoded[position] = decodedValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = values[-895814892]
                        if (method == null) {
                            val resolved = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0) + 640,
                                ExpandableListView.getPackedPositionType(0L) + 45,
                                (TextUtils.indexOf("", "", 0, 0) + 12841).toChar()
                            ) as Class<*>
                            val nameSeed = (dataKey and 7).toByte()
                            val nameOffset = (nameSeed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameSeed.toShort(), nameOffset.toInt(), nameOffset.toInt(), name)
                            method = resolved.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[-895814892] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // Builds a method name from dataBytes into result[0].
        @JvmStatic
        private fun decodeName(input: Short, someNum: Int, remaining: Int, result: Array<Any?>)
        {
            // With remaining 0 the result holds one byte, the starting value input * 6 + 98, and
            // the loop returns before reading dataBytes. Each byte past the first adds the next
            // dataBytes entry. A remaining of 1 or more makes the size negative, and ByteArray
            // throws NegativeArraySizeException.
            var index = someNum * 3 + 4
            val resultSize = 1 - remaining * 2
            val localData = dataBytes
            var value = input * 6 + 98
            val resultBytes = ByteArray(resultSize)
            var currentIndex = 0
            // A null dataBytes shifts the start value by the size and skips one index before the
            // loop.
            if (localData == null) {
                value += resultSize
                index++
            }
            while (true)
            {
                resultBytes[currentIndex] = value.toByte()
                if (++currentIndex == resultSize) {
                    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    val name = java.lang.String(resultBytes, 0)
                    result[0] = name
                    return
                }
                value += localData!![index]
                index++
            }
        }
    }
}
