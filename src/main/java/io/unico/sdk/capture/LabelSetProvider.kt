/*
 * Gives subclasses three label names. The companion's init sets a byte key and a session token,
 * then runs decryptString three times to fill the deprecated static fields. listener() runs
 * decryptString three more times on each call and returns the results as a new LabelSet.
 * decryptString maps each char through a static method found by reflection and an xor with the
 * session token, and it moves a shared CipherState on through a second reflective method whose
 * name decodeChars builds.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

abstract class LabelSetProvider {
    companion object {
        /**
         * The key bytes that decodeChars adds into the names it builds; initKey sets them.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        /**
         * Xored with a fixed constant and then into every mapped char; initSession sets it.
         */
        private var sessionToken: Long = 0L
        /**
         * cursorStep is set to 1 in init and never written again, so each parity check built on it
         * gives the same answer; cursorPos only records the last sum.
         */
        private var cursorPos: Int = 0
        private var cursorStep: Int = 0
        /**
         * toggleB is written only in init; toggleA is written in init and by listener().
         */
        private var toggleA: Int = 0
        private var toggleB: Int = 0

        /**
         * Filled once by init from decryptString and interned, so equal strings share one
         * instance.
         */
        @JvmField
        @Deprecated("")
        var listenerName: String
        @JvmField
        @Deprecated("")
        var faceInferenceName: String
        @JvmField
        @Deprecated("")
        var errorName: String

        /**
         * initKey and initSession run before the first decryptString call, because decryptString
         * xors every char with sessionToken.
         */
        init {
            initKey()
            cursorPos = 0
            cursorStep = 1
            toggleA = 0
            toggleB = 1
            initSession()
            val results = arrayOfNulls<Any>(1)
            decryptString("", TextUtils.getCapsMode("", 0, 0) + 28181, results)
            listenerName = (results[0] as String).intern()
            val results2 = arrayOfNulls<Any>(1)
            decryptString("", ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 22709, results2)
            faceInferenceName = (results2[0] as String).intern()
            val results3 = arrayOfNulls<Any>(1)
            decryptString("", 63667 - (ViewConfiguration.getKeyRepeatDelay() shr 16), results3)
            errorName = (results3[0] as String).intern()
            // toggleA is 0 here, so counter is 31, odd, and toggleB becomes 31.
            val counter = toggleA + 31
            toggleB = counter % 128
            if (counter % 2 == 0) {
                18 / 0
            }
        }

        @JvmStatic
        protected fun listener(): LabelSet {
            val results = arrayOfNulls<Any>(1)
            decryptString("", 63667 - (ViewConfiguration.getTapTimeout() shr 16), results)
            val first = (results[0] as String).intern()
            val results2 = arrayOfNulls<Any>(1)
            decryptString("", android.os.Process.getGidForName("") + 22710, results2)
            val second = (results2[0] as String).intern()
            val results3 = arrayOfNulls<Any>(1)
            decryptString("", (ViewConfiguration.getTouchSlop() shr 8) + 28181, results3)
            val third = (results3[0] as String).intern()
            val labels = LabelSet(first, second, third)
            // toggleB is still 31 from init, so counter is 110, even: toggleA becomes 110 and the
            // labels are returned.
            val counter = toggleB + 79
            toggleA = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            return labels
        }

        // Decodes the given text with reflectively resolved helpers and stores the result in out[0].
        private fun decryptString(encoded: String?, param: Int, out: Array<Any?>) {
            // A non-null encoded gives counter = 1 + 113 = 114, even, so its chars are taken; a
            // null one fails below at rawChars!!.
            val rawChars: CharArray? = if (encoded == null) {
                null
            } else {
                val counter = cursorStep + 113
                cursorPos = counter % 128
                if (counter % 2 != 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                encoded.toCharArray()
            }
            val ctx = CipherState()
            // param is stored in ctx before any char is mapped, and both reflective helpers
            // receive ctx.
            ctx.key = param
            val length = rawChars!!.size
            val longs = LongArray(length)
            ctx.index = 0
            // First pass: each char code becomes a Long through a static (int, Object, Object)
            // method given ctx twice, and is then xored with sessionToken xor a fixed constant.
            // Nothing here writes ctx.index, so the second reflective call, also given ctx twice,
            // is the only step that can move it on.
            while (ctx.index < rawChars.size) {
                val idxVal = ctx.index
                val values = ReflectionCache.values
                val charCode: Long
                try {
                    // Both methods are cached in ReflectionCache.values under fixed int ids, so
                    // the class loading and name building happen only on the first miss.
                    var method = values[-811286927]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            3115 - Color.green(0),
                            60 - android.os.Process.getGidForName(""),
                            AndroidCharacter.getMirror('0') + 33728
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        values[-811286927] = method
                    }
                    charCode = (method as Method).invoke(null, rawChars[idxVal].code, ctx, ctx) as Long
                } catch (e: Throwable) {
                    // When a reflective call fails, its cause is rethrown in place of the wrapper
                    // if there is one.
                    throw e.cause ?: e
                }
                longs[idxVal] = charCode xor (sessionToken xor 0x77e3debc8dcd6632L)
                try {
                    var method = values[2103397338]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            2246 - packedPosition.compareTo(0L),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 49,
                            TextUtils.indexOf("", "", 0, 0).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        // With (0, 0, 0) the name is a single byte of value 121, and keyBytes is
                        // never read.
                        decodeChars(0, 0, 0, names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    (method as Method).invoke(null, ctx, ctx)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val counter = cursorStep + 29
                cursorPos = counter % 128
            }
            // ctx.index is reset so that the second pass walks the same positions again.
            val result = CharArray(length)
            ctx.index = 0
            while (true) {
                val idxVal = ctx.index
                if (idxVal >= rawChars.size) {
                    out[0] = String(result)
                    return
                }
                // cursorStep + 15 is 16, even, so the branch below is skipped and each Long keeps
                // its low 16 bits as a char.
                val counter = cursorStep + 15
                cursorPos = counter % 128
                if (counter % 2 != 0) {
                    result[idxVal] = longs[idxVal].toInt().toChar()
                    try {
                        val values = ReflectionCache.values
                        var method = values[2103397338]
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val owner = ReflectionCache.loadClass(
                                TextUtils.getOffsetAfter("", 0) + 2246,
                                50 - threadTime.compareTo(-1L),
                                Gravity.getAbsoluteGravity(0, 0).toChar()
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeChars(0, 0, 0, names)
                            method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            values[2103397338] = method
                        }
                        (method as Method).invoke(null, ctx, ctx)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                result[idxVal] = longs[idxVal].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values[2103397338]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectionCache.loadClass(
                            2247 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            View.MeasureSpec.getSize(0) + 49,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeChars(0, 0, 0, names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    (method as Method).invoke(null, ctx, ctx)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = cursorStep + 123
                cursorPos = next % 128
            }
        }

        private fun initSession() {
            // A fixed token; decryptString combines it with a second constant before each xor.
            sessionToken = 2392467338189888504L
        }

        private fun decodeChars(flags: Int, seed: Byte, offset: Short, out: Array<Any?>) {
            // The name has offset × 2 + 1 bytes. Byte 0 is 121 - flags × 2, and byte k adds
            // keyBytes[3 - seed × 2 + k] to byte k - 1. The bytes are read as ISO-8859-1 chars.
            var acc = 121 - flags * 2
            val key = keyBytes
            var keyIdx = 4 - seed * 2
            val length = offset * 2 + 1
            val buf = ByteArray(length)
            if (key == null) {
                acc = keyIdx + length
                keyIdx++
            }
            var i = 0
            while (true) {
                val next = i + 1
                buf[i] = acc.toByte()
                if (next == length) {
                    out[0] = String(buf, Charsets.ISO_8859_1)
                    return
                }
                val step = key!![keyIdx]
                keyIdx++
                i = next
                acc += step
            }
        }

        private fun initKey() {
            keyBytes = byteArrayOf()
            keySeed = 187
        }
    }
}
