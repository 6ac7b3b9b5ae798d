/*
 * Supplies an AutofillWrapper as a no-argument function: invoke delegates to provideAutofill,
 * which wraps the DeviceProfiler that ServiceLocator resolves, or throws NotImplementedError when
 * none is registered. That error's message is the class's simple name followed by a string built
 * at run time by resolveString. resolveString offsets each source character, passes it through a
 * helper method found by reflection, then may rotate and reverse the buffer. unpackString builds
 * the reflective method names from the shared byte table. The companion counters are shared by all
 * calls and are updated at each step.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * The constructor is private, so the INSTANCE field is the only object of this class.
 */
internal class AutofillProviderLambda private constructor() : Lambda<Any>(0), Function0<Any> {
    companion object {
        /**
         * unpackString reads this byte table, and resolveString masks tableSize with 3 to derive
         * unpackString's arguments.
         */
        private var tableBytes: ByteArray? = ByteArray(0)
        private var tableSize = 29
        /**
         * Every decoded character passes this value as the second int argument to the reflected
         * per-character helper.
         */
        private var keyMix = -678669944
        /**
         * Each step adds a constant to opCounter or opStep and stores that sum modulo 128 in
         * opSlot or opOffset.
         */
        private var opCounter = 0
        private var opSlot = 1
        private var opStep = 0
        private var opOffset = 1

        @JvmField
        val INSTANCE = AutofillProviderLambda()

        init {
            // With opStep at 0, check is 115, which is odd, so class initialisation completes; an
            // even sum would throw NullPointerException.
            val check = opStep + 115
            opOffset = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an encoded string into out[0]; the per-character helpers are looked up
        // reflectively and cached in ReflectionCache.
        private fun resolveString(rotation: Int, length: Int, reverse: Boolean, source: String?, shift: Int, out: Array<Any?>) {
            // With opCounter at 0, entry is 101, which is odd, so decoding proceeds past the
            // guard.
            val entry = opCounter + 101
            opSlot = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            val chars = source?.toCharArray()
            // S holds the loop index, the last source character and the rotation, and the second
            // reflected helper receives it twice; the loop never changes S.index itself, so
            // progress depends on that call.
            val S = CipherState()
            var result_de = CharArray(length)
            var exception_de: Throwable? = null
            S.index = 0
            decode@ while (true) {
                val position = S.index
                if (position < length) {
                    S.lastChar = chars!![position]
                    // Each output character starts as the source character plus shift and is then
                    // replaced by the first helper's result.
                    result_de[position] = (shift + S.lastChar.code).toChar()
                    val current = result_de[position]
                    val mixKeyInt = keyMix
                    try {
                        val args = arrayOf<Any?>(current.code, mixKeyInt)
                        val methodCache = ReflectionCache.values
                        // The helper Method is looked up only when this key is empty, then cached
                        // in ReflectionCache.values, so later characters and calls reuse it.
                        var method = methodCache[-1726857978]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val dClass = ReflectionCache.loadClass(
                                Color.argb(0, 0, 0, 0) + 1502,
                                61 - (ViewConfiguration.getScrollBarSize() shr 8),
                                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 12645).toChar()
                            ) as Class<*>
                            val b = (tableSize and 3).toByte()
                            val c = (b - 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            // The method name is built by unpackString from arguments derived from
                            // tableSize: 29 and 3 gives b = 1 and c = 0.
                            unpackString(b.toShort(), c, c, methodName)
                            method = dClass.getMethod(methodName[0] as String, Int::class.java, Int::class.java)
                            methodCache[-1726857978] = method
                        }
                        result_de[position] = (method as Method).invoke(null, *args) as Char
                    } catch (thrown: Throwable) {
                        exception_de = thrown
                        // Any failure, including an InvocationTargetException from invoke, stops
                        // decoding and jumps to the rethrow after the loop.
                        break@decode
                    }
                    try {
                        val args = arrayOf<Any?>(S, S)
                        val methodCache = ReflectionCache.values
                        var method = methodCache[2137376619]
                        if (method == null) {
                            val dClass = ReflectionCache.loadClass(
                                ((Process.getThreadPriority(0) + 20) shr 6) + 2894,
                                Gravity.getAbsoluteGravity(0, 0) + 39,
                                (6952 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                            ) as Class<*>
                            val b = 0.toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            unpackString(b.toShort(), b, b, methodName)
                            method = dClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            methodCache[2137376619] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (thrown: Throwable) {
                        exception_de = thrown
                        break@decode
                    }
                    val step = opCounter + 107
                    opSlot = step % 128
                    continue@decode
                }
                // Rotates the buffer left by rotation: with length 5 and rotation 2, "abcde"
                // becomes "cdeab", because the first two characters move to the end.
                if (rotation > 0) {
                    S.rotation = rotation
                    val arrayWin = CharArray(length)
                    System.arraycopy(result_de, 0, arrayWin, 0, length)
                    System.arraycopy(arrayWin, 0, result_de, length - S.rotation, S.rotation)
                    System.arraycopy(arrayWin, S.rotation, result_de, 0, length - S.rotation)
                }
                // The branch taken by the loop below reverses the buffer, for example "abc"
                // becomes "cba", and the reversed copy then replaces result_de.
                if (reverse) {
                    val arrayDoor1 = CharArray(length)
                    S.index = 0
                    while (true) {
                        val target = S.index
                        if (target >= length) {
                            val done = opCounter + 57
                            opSlot = done % 128
                            result_de = arrayDoor1
                            break
                        }
                        val branch = opCounter + 87
                        opSlot = branch % 128
                        if (branch % 2 == 0) {
                            arrayDoor1[target] = result_de[(length * target) ushr 1]
                            try {
                                val args = arrayOf<Any?>(S, S)
                                val methodCache = ReflectionCache.values
                                var method = methodCache[2137376619]
                                if (method == null) {
                                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                    val dClass = ReflectionCache.loadClass(
                                        View.MeasureSpec.getMode(0) + 2894,
                                        View.combineMeasuredStates(0, 0) + 39,
                                        ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 6952).toChar()
                                    ) as Class<*>
                                    val b = 0.toByte()
                                    val methodName = arrayOfNulls<Any>(1)
                                    unpackString(b.toShort(), b, b, methodName)
                                    method = dClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                                    methodCache[2137376619] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (thrown: Throwable) {
                                exception_de = thrown
                                break@decode
                            }
                        } else {
                            arrayDoor1[target] = result_de[length - target - 1]
                            try {
                                val args = arrayOf<Any?>(S, S)
                                val methodCache = ReflectionCache.values
                                var method = methodCache[2137376619]
                                if (method == null) {
                                    val dClass = ReflectionCache.loadClass(
                                        TextUtils.getCapsMode("", 0, 0) + 2894,
                                        ExpandableListView.getPackedPositionGroup(0L) + 39,
                                        (KeyEvent.normalizeMetaState(0) + 6952).toChar()
                                    ) as Class<*>
                                    val b = 0.toByte()
                                    val methodName = arrayOfNulls<Any>(1)
                                    unpackString(b.toShort(), b, b, methodName)
                                    method = dClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                                    methodCache[2137376619] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (thrown: Throwable) {
                                exception_de = thrown
                                break@decode
                            }
                        }
                    }
                }
                // The caller reads the decoded string back from out[0].
                out[0] = String(result_de)
                return
            }
            val failure = exception_de!!
            // Reflection wraps a helper's own exception as the cause, so the cause is rethrown
            // when present and the caught throwable otherwise.
            throw failure.cause ?: failure
        }

        // Builds a reflective method name from the byte table.
        private fun unpackString(index: Short, length: Byte, stop: Byte, array: Array<Any?>) {
            // value is the running byte; each further byte subtracts the next table entry, read
            // from position onward, and end sets how many bytes the name has.
            var value = index * 2 + 112
            var position = 4 - length * 4
            val end = 1 - stop * 4
            val source: ByteArray? = tableBytes
            // With stop at 0, end is 1 and last is 0, so the loop stores the starting value and
            // returns without reading the table.
            val tempString = ByteArray(end)
            val last = end - 1
            var stringIndex: Int
            // When the table is null, only the starting value and position are adjusted; the loop
            // below is the same in both cases.
            if (source == null) {
                val previous = position
                stringIndex = 0
                position++
                value += -previous
            } else {
                stringIndex = 0
            }
            while (true) {
                tempString[stringIndex] = value.toByte()
                if (stringIndex == last) {
                    // ISO_8859_1 maps each byte to exactly one character, so the string length
                    // equals end.
                    array[0] = String(tempString, Charsets.ISO_8859_1)
                    return
                }
                stringIndex++
                val next = source!![position]
                position++
                value += -next
            }
        }
    }

    /**
     * This is the Function0 entry point; it returns provideAutofill's result, with a counter
     * update before and after the call.
     */
    override fun invoke(): Any {
        val before = opStep + 11
        opOffset = before % 128
        val autofill = provideAutofill()
        val after = opStep + 13
        opOffset = after % 128
        return autofill
    }

    fun provideAutofill(): AutofillWrapper {
        // tag becomes the prefix of the error message when no profiler is registered.
        val tag = DeviceProfiler::class.simpleName
        val obj = ServiceLocator.resolve(DeviceProfiler::class)
        // A registered DeviceProfiler is wrapped and returned, so the string decoding below runs
        // only when the locator has none.
        if (obj != null) {
            return AutofillWrapper(obj as DeviceProfiler)
        }
        // These values become resolveString's rotation, length and shift, and the empty source
        // string is passed along with them.
        val rotation = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 14
        val length_de = MotionEvent.axisFromString("") + 29
        val shift = TextUtils.indexOf("", "", 0) + 183
        val result_de = arrayOfNulls<Any>(1)

        resolveString(rotation, length_de, false, "", shift, result_de)
        val outInfo_de = (result_de[0] as String).intern()
        // The thrown message concatenates the simple class name with the decoded text.
        throw NotImplementedError(tag + outInfo_de)
    }
}
