/*
 * Runs three device environment checks: whether the configuration reports no keyboard, whether the
 * external storage state equals a string built at runtime, and whether a secure setting named by a
 * runtime-built string is set to 1. decodeChars builds each string by walking decodeTable and
 * passing every char through reflected methods, which it looks up once and caches in
 * ReflectionCache; decodeBytes supplies the method names. The companion counters userClosedSlot
 * and systemClosedSlot are shared by every instance and change on each check, and their parity
 * picks branches, so a check's result can depend on which checks ran before it.
 */
package io.unico.sdk.capture

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Environment
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Uses the given context only for its resources configuration and content resolver.
 */
internal class DeviceSecurityChecks(private val context: Context) : DeviceEnvironmentChecks {

    /**
     * The constant compared against depends on the parity of userClosedSlot + 101: with
     * userClosedSlot 0 the step is 101, which is odd, so the keyboard is compared with
     * KEYBOARD_NOKEYS and systemClosedSlot becomes 101.
     */
    override fun hasNoHardwareKeyboard(): Boolean {
        val step = userClosedSlot + 101
        systemClosedSlot = step % 128
        var result = false
        val matches = if (step % 2 == 0) context.resources.configuration.keyboard == Configuration.KEYBOARD_UNDEFINED
        else context.resources.configuration.keyboard == Configuration.KEYBOARD_NOKEYS
        if (matches) {
            // Runs only on a match and advances userClosedSlot from the value just written, e.g.
            // (101 + 65) % 128 = 38.
            userClosedSlot = (systemClosedSlot + 65) % 128
            result = true
        }
        return result
    }

    override fun matchesExternalStorageState(): Boolean {
        systemClosedSlot = (userClosedSlot + 49) % 128

        val output = arrayOfNulls<Any>(1)
        // The decoded text lands in output[0], and the cast on the next line needs decodeChars to
        // have filled it.
        decodeChars(
            (TextUtils.lastIndexOf("", '0', 0, 0) + 33701).toChar(),
            (Process.myPid() shr 22) + 11,
            Gravity.getAbsoluteGravity(0, 0) + 6,
            output
        )
        // Kotlin == compares string content, so intern() does not change the outcome.
        val matches = (output[0] as String).intern() == Environment.getExternalStorageState()
        val step = systemClosedSlot + 23
        userClosedSlot = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return matches
    }

    /**
     * Settings.Secure.getInt returns the default 0 when the setting is absent, so a missing
     * setting reports false.
     */
    override fun isSecureSettingEnabled(): Boolean {
        val contentResolver = context.contentResolver
        val uptimeMillis = SystemClock.uptimeMillis()
        var enabled = false
        val output = arrayOfNulls<Any>(1)
        decodeChars(
            (uptimeMillis.compareTo(0L) + 7978).toChar(),
            SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1,
            (ViewConfiguration.getEdgeSlop() shr 16) + 11,
            output
        )
        if (Settings.Secure.getInt(contentResolver, (output[0] as String).intern(), 0) == 1) {
            // Only a value of exactly 1 advances systemClosedSlot here, so the later parity test
            // depends on the setting's value.
            systemClosedSlot = (userClosedSlot + 111) % 128
            enabled = true
        }

        val step = systemClosedSlot + 13
        userClosedSlot = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return enabled
    }

    companion object {
        /**
         * Byte deltas that decodeBytes subtracts in turn; a null value is handled as its own case
         * there.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()
        private var decodeSeed: Int = 145

        private var nextSlot: Int = 0
        private var slotStep: Int = 1

        /**
         * Companion state, so every DeviceSecurityChecks instance reads and writes the same
         * counters.
         */
        private var userClosedSlot: Int = 0
        private var systemClosedSlot: Int = 1

        /**
         * decodeChars reads this table starting at its incoming offset.
         */
        private var decodeTable: CharArray = charArrayOf()
        /**
         * Passed unchanged as the third argument to the combining method for every char.
         */
        private var decodeKey: Long = 7093201418502782939L

        // Decodes a string from the character table; each step goes through dynamically loaded helpers.
        private fun decodeChars(
            firstChar: Char,
            incoming: Int,
            keyPrefix: Int,
            output: Array<Any?>
        ) {
            // The loop below never increments cursor.index itself; it advances only through the
            // reflected call that receives the cursor.
            val cursor = CipherState()
            // One long per output char; keyPrefix is the length of the decoded string.
            val computed = LongArray(keyPrefix)
            cursor.index = 0
            while (cursor.index < keyPrefix) {
                val index = cursor.index
                val keyChar = decodeTable[incoming + index]
                val keyCode: Long
                try {
                    // Looked up on the first call only and cached under a fixed key, so later
                    // decodes skip loading the class and decoding the name.
                    val f = (ReflectionCache.values[-885876667] ?: run {
                        val loaded = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 376,
                            36 - (KeyEvent.getMaxKeyCode() shr 16),
                            (31243 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 1, 0, name)
                        loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType).also {
                            ReflectionCache.values[-885876667] = it
                        }
                    }) as Method
                    // Maps the table char's code to a long.
                    keyCode = f.invoke(null, keyChar.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so rethrowing the cause surfaces the target's own
                    // exception.
                    throw e.cause ?: e
                }

                val seedPart = cursor.index.toLong()
                val maskedKey = decodeKey
                val combinedKey: Long
                try {
                    val g = (ReflectionCache.values[1900452394] ?: run {
                        val loaded = ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 64,
                            39 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        ) as Class<*>
                        loaded.getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        ).also {
                            ReflectionCache.values[1900452394] = it
                        }
                    }) as Method
                    // Mixes the mapped char, its position, decodeKey and firstChar into the value
                    // stored for this index.
                    combinedKey = g.invoke(null, keyCode, seedPart, maskedKey, firstChar.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                computed[index] = combinedKey

                try {
                    val h = (ReflectionCache.values[-895814892] ?: run {
                        val loaded = ReflectionCache.loadClass(
                            640 - TypedValue.complexToFloat(0).compareTo(0f),
                            TextUtils.getOffsetAfter("", 0) + 45,
                            (12842 - Process.getElapsedCpuTime().compareTo(0L)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        loaded.getMethod(name[0] as String, Any::class.java, Any::class.java).also {
                            ReflectionCache.values[-895814892] = it
                        }
                    }) as Method
                    h.invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Second pass; toInt().toChar() keeps the low 16 bits of each computed long as the
            // output char.
            val newResult = CharArray(keyPrefix)
            cursor.index = 0
            nextSlot = (slotStep + 11) % 128
            while (cursor.index < keyPrefix) {
                val index = cursor.index
                val step = slotStep + 43
                nextSlot = step % 128
                if (step % 2 != 0) {
                    newResult[index] = computed[index].toInt().toChar()
                    try {
                        val h = (ReflectionCache.values[-895814892] ?: run {
                            val loaded = ReflectionCache.loadClass(
                                640 - (KeyEvent.getMaxKeyCode() shr 16),
                                Color.alpha(0) + 45,
                                (12841 - KeyEvent.normalizeMetaState(0)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            loaded.getMethod(name[0] as String, Any::class.java, Any::class.java).also {
                                ReflectionCache.values[-895814892] = it
                            }
                        }) as Method
                        h.invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                // Same conversion as the first pass; the reflected call that follows moves the
                // cursor to the next index.
                newResult[index] = computed[index].toInt().toChar()
                try {
                    val h = (ReflectionCache.values[-895814892] ?: run {
                        val loaded = ReflectionCache.loadClass(
                            640 - Color.argb(0, 0, 0, 0),
                            MotionEvent.axisFromString("") + 46,
                            (12841 - Color.green(0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        loaded.getMethod(name[0] as String, Any::class.java, Any::class.java).also {
                            ReflectionCache.values[-895814892] = it
                        }
                    }) as Method
                    h.invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The decoded string is returned through the caller's one-element array.
            output[0] = String(newResult)
        }

        /**
         * Builds halfLength * 2 + 1 bytes: the first is 104 - seed * 6, and each later one
         * subtracts the next entry of encoded starting at 4 - offset * 4; halfLength 1, for
         * example, gives three bytes and reads two entries.
         */
        private fun decodeBytes(halfLength: Int, seed: Short, offset: Short, output: Array<Any?>) {
            var value: Int = 104 - seed * 6
            val encoded = encodedBytes
            var position: Int = 4 - offset * 4
            val result = ByteArray(halfLength * 2 + 1)
            var index = -1
            val last = halfLength * 2

            // For a null array the start value and position are taken from last and position
            // instead; with halfLength 0 the loop returns before it reads encoded.
            if (encoded == null) {
                value = last - position
                position++
                index = -1
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                    // the array length.
                    output[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value -= encoded!![position]
                position++
            }
        }
    }

}
