/*
 * Wraps one string that Gson maps to the key dataValue, and bases equality and hashing only on
 * that string. toString puts text built by decrypt in front of the value. decrypt offsets each
 * input character, passes it with keyConst through a static method found by reflection, and can
 * then rotate and reverse the result. Reflected methods are found once, with names built by
 * deriveName, and then reused from ReflectionCache. equals, hashCode, toString and decrypt also
 * update the shared companion counters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class EncodedValue(@field:SerializedName("dataValue") private val value: String) {

    override fun equals(other: Any?): Boolean {
        // The counter updates do not affect the result: true for the same instance, false for any
        // non-EncodedValue, otherwise string equality of value.
        var counter = flagA
        val i = counter + 113
        flagB = i % 128
        if (this !== other) {
            if (other !is EncodedValue) {
                counter += 51
                flagB = counter % 128
                return false
            }
            return value == other.value
        }
        counter += 27
        flagB = counter % 128
        return true
    }

    override fun hashCode(): Int {
        val i = flagA + 41
        flagB = i % 128
        val hashCode = value.hashCode()
        val i2 = flagB + 57
        flagA = i2 % 128
        return hashCode
    }

    override fun toString(): String {
        val os = arrayOfNulls<Any>(1)
        // decrypt returns nothing and writes its string into os[0], which the next line reads and
        // casts.
        decrypt(23 - TextUtils.getCapsMode("", 0, 0), 30 + (SystemClock.currentThreadTimeMillis().let { if (it < -1L) -1 else if (it == -1L) 0 else 1 }), true, "", 135 + (ViewConfiguration.getWindowTouchSlop() shr 8), os)
        val str = (os[0] as String).intern() + "$value"
        val i = flagB + 99
        flagA = i % 128
        return if (i % 2 == 0) {
            str
        } else {
            throw NullPointerException()
        }
    }

    companion object {

        private var tableBytes: ByteArray? = null
        private var tableSize = 0

        /**
         * Companion initializers run in textual order, so this block must follow the tableBytes
         * and tableSize declarations, or their defaults would overwrite what initTable sets.
         */
        init {
            initTable()
        }

        /**
         * Each update stores a non-negative sum % 128, so these counters stay in 0..127.
         */
        private var stateA = 0
        private var stateB = 1

        private var flagA = 0
        private var flagB = 1

        private var keyConst = -678669833

        // Decodes the given characters with a reflectively resolved transform and stores the result in os[0].
        private fun decrypt(shiftCount: Int, length: Int, reverse: Boolean, s: String?, offset: Int, os: Array<Any?>) {
            // cArr stays null when s is null, and the loop dereferences it with !!, so s must be
            // non-null whenever length is positive.
            val cArr: CharArray? = s?.let {
                val i = stateA + 93
                stateB = i % 128
                it.toCharArray()
            }

            // sdk carries index, current and shift to the reflected helpers; neither loop
            // increments index itself.
            val sdk = CipherState()
            var cArr2 = CharArray(length)
            sdk.index = 0
            while (sdk.index < length) {
                sdk.current = cArr!![sdk.index]
                // For example, offset 135 on code 10 gives 145; toChar() keeps the low 16 bits.
                cArr2[sdk.index] = (offset + sdk.current.code).toChar()
                val c = cArr2[sdk.index]
                val key = keyConst

                val values = ReflectionCache.values
                val charValue: Char = try {
                    // The Method is cached under a fixed key, so class loading, deriveName and
                    // getMethod run only on the first miss.
                    val method = (values[-1726857978] ?: run {
                        val cls = ReflectionCache.loadClass(1502 - TextUtils.getTrimmedLength(""), MotionEvent.axisFromString("") + 62, (12645 - Color.red(0)).toChar()) as Class<*>
                        val mv0: Byte = 0
                        val mv1: Byte = mv0
                        val mArr = arrayOfNulls<Any?>(1)
                        deriveName(mv0, mv1.toShort(), mv1.toInt(), mArr)
                        val res = cls.getMethod(mArr[0] as String, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                        values[-1726857978] = res
                        res
                    }) as Method
                    method.invoke(null, c.code, key) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the callee's exceptions in InvocationTargetException;
                    // rethrowing cause surfaces the original, and other failures pass through
                    // unchanged.
                    throw e.cause ?: e
                }

                cArr2[sdk.index] = charValue

                try {
                    val method = (values[2137376619] ?: run {
                        val cls = ReflectionCache.loadClass(2894 + (ViewConfiguration.getEdgeSlop() shr 16), 38 + ViewConfiguration.getGlobalActionKeyTimeout().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }, (6953 - SystemClock.currentThreadTimeMillis().let { if (it < -1L) -1 else if (it == -1L) 0 else 1 }).toChar()) as Class<*>
                        val mv0: Byte = 0
                        val mv1: Byte = (mv0 + 1).toByte()
                        val mArr = arrayOfNulls<Any?>(1)
                        deriveName(mv0, mv1.toShort(), mv1 - 1, mArr)
                        val res = cls.getMethod(mArr[0] as String, Any::class.java, Any::class.java)
                        values[2137376619] = res
                        res
                    }) as Method
                    // Advances sdk.index
                    method.invoke(null, sdk, sdk)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift: length 5, shift 2 turns abcde into cdeab, and reversing below
            // then gives baedc. shift above length makes arraycopy throw
            // IndexOutOfBoundsException.
            if (shiftCount > 0) {
                sdk.shift = shiftCount
                val cArr3 = CharArray(length)
                System.arraycopy(cArr2, 0, cArr3, 0, length)
                System.arraycopy(cArr3, 0, cArr2, length - sdk.shift, sdk.shift)
                System.arraycopy(cArr3, sdk.shift, cArr2, 0, length - sdk.shift)
                val i = stateA + 115
                stateB = i % 128
            }
            if (reverse) {
                var cArr4 = CharArray(length)
                sdk.index = 0
                // index advances only through the reflected call, so that call must run on every
                // pass.
                while (sdk.index < length) {
                    cArr4[sdk.index] = cArr2[length - sdk.index - 1]

                    try {
                        val values = ReflectionCache.values
                        val method = (values[2137376619] ?: run {
                            val cls = ReflectionCache.loadClass(AndroidCharacter.getMirror('0').code + 2846, 39 - View.MeasureSpec.getMode(0), (Gravity.getAbsoluteGravity(0, 0) + 6952).toChar()) as Class<*>
                            val mv0: Byte = 0
                            val mv1: Byte = (mv0 + 1).toByte()
                            val mArr = arrayOfNulls<Any?>(1)
                            deriveName(mv0, mv1.toShort(), mv1 - 1, mArr)
                            cls.getMethod(mArr[0] as String, Any::class.java, Any::class.java).also { values[2137376619] = it }
                        }) as Method
                        method.invoke(null, sdk, sdk)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                cArr2 = cArr4
                val i2 = stateB + 13
                stateA = i2 % 128
            }
            val str = String(cArr2)
            val i3 = stateB + 93
            stateA = i3 % 128
            if (i3 % 2 != 0) {
                throw NullPointerException()
            }
            os[0] = str
        }

        // Builds a member name from the byte table and stores it in os[0].
        private fun deriveName(b: Byte, s: Short, i: Int, os: Array<Any?>) {
            // The output has 1 - 2i bytes and starts at 114 - 2s; each later byte subtracts the
            // next table entry, read from index 4 - 3b onward. With i = 0 the size is 1, so one
            // byte is written and the method returns before reading bArr.
            var i1 = 114 - s * 2
            val bArr = tableBytes
            val size = 1 - i * 2
            var i3 = 3 - b * 3
            val out = ByteArray(size)
            val last = size - 1
            var i5 = 0
            if (bArr == null) {
                i1 = i3 + -i1
            }
            while (true) {
                out[i5] = i1.toByte()
                if (i5 == last) {
                    // This constructor uses 0 as every char's high byte, so each byte maps to a
                    // char in 0..255.
                    os[0] = java.lang.String(out, 0)
                    return
                }
                i5++
                i3++
                i1 += -bArr!![i3]
            }
        }

        private fun initTable() {
            tableBytes = byteArrayOf()
            tableSize = 230
        }
    }
}
