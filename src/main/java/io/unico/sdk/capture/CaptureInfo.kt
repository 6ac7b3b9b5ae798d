/*
 * CaptureInfo serves three string values that come from a CaptureConfig, and falls back to a
 * string built by decryptString whenever the config yields null. Each accessor first updates
 * companion counters that are kept below 128, and in jsonUser and userAgent the parity of that
 * count picks the branch. decryptString produces one char at a time through static methods found
 * by reflection and cached in ReflectionCache.values, with their names spelled by decodeKeyBytes
 * from keyBytes. It can then rotate and reverse the chars, and it returns the string through a
 * one-slot array instead of a return value.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal class CaptureInfo(private val config: CaptureConfig) {
    /**
     * Returns the config's value when it is non-null. Otherwise the fallback is built and
     * interned. Example: with probeSeed 1, state is 102, which is even, so the else branch runs
     * and tempState becomes 102.
     */
    fun jsonUser(): String {
        var jsonUser: String?
        val state = probeSeed + 101
        tempState = state % 128
        if (state % 2 != 0) {
            jsonUser = this.config.jsonUser()
            // Always throws ArithmeticException
            val zero = 62 / 0
            if (jsonUser != null) {
                return jsonUser
            }
        } else {
            jsonUser = this.config.jsonUser()
            if (jsonUser != null) {
                return jsonUser
            }
        }
        // The fallback's shift, length and addend are each a constant adjusted by a framework
        // call, and these values are passed straight to decryptString.
        val shift = 2 - ImageFormat.getBitsPerPixel(0)
        val length = 14 - TextUtils.indexOf("", '0')
        val addend = 154 - View.resolveSize(0, 0)
        val result = arrayOfNulls<Any>(1)
        decryptString(shift, length, false, "", addend, result)
        jsonUser = (result[0] as String).intern()
        val next = probeSeed + 97
        tempState = next % 128
        return jsonUser
    }

    fun userAgent(): String {
        val state = probeSeed + 55
        tempState = state % 128
        // Starting from probeSeed 1, state is 56, so this even branch runs and tempState becomes
        // 56.
        if (state % 2 == 0) {
            var userAgent = this.config.userAgent()
            if (userAgent == null) {
                val minVolume = AudioTrack.getMinVolume()
                // The nested if maps minVolume to its sign (1, 0 or -1) before subtracting it from
                // 16.
                val shift = 16 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                val length = 50 - Color.green(0)
                val addend = 148 - TextUtils.getOffsetAfter("", 0)
                val result = arrayOfNulls<Any>(1)
                decryptString(shift, length, false, "", addend, result)
                userAgent = (result[0] as String).intern()
                val next = probeSeed + 15
                tempState = next % 128
            }
            return userAgent
        }
        this.config.userAgent()
        throw NullPointerException()
    }

    /**
     * This accessor reads tempState and writes probeSeed, which is the reverse direction of the
     * other two accessors, so the counters feed each other across calls.
     */
    fun dispatchedValue(): String {
        val state = tempState + 25
        probeSeed = state % 128
        // The config, two constants and its identity hash go to CaptureConfig.dispatch, and the
        // result is cast to a nullable String. Only null triggers the fallback.
        var value = CaptureConfig.dispatch(
            arrayOf<Any?>(config),
            1477673752,
            -1477673746,
            System.identityHashCode(config)
        ) as String?
        if (value == null) {
            val next = probeSeed + 9
            tempState = next % 128
            val result = arrayOfNulls<Any>(1)
            // The parity of next picks between two fallbacks, and only the even branch asks
            // decryptString to reverse its output.
            if (next % 2 != 0) {
                val shift = 109 - MotionEvent.axisFromString("")
                val length = 116 ushr View.getDefaultSize(1, 0)
                val addend = ViewConfiguration.getWindowTouchSlop() / 53 + 26099
                decryptString(shift, length, false, "", addend, result)
            } else {
                val shift = 29 - MotionEvent.axisFromString("")
                val length = 63 - View.getDefaultSize(0, 0)
                val addend = 154 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                decryptString(shift, length, true, "", addend, result)
            }
            value = (result[0] as String).intern()
        }
        return value
    }

    companion object {
        /**
         * Byte 0 of keyBytes is the seed that decodeKeyBytes uses to spell both reflected method
         * names.
         */
        private var keyBytes: ByteArray? = ByteArray(0)
        private var keySeed = 212
        private var stateHigh = 0
        private var stateLow = 1
        private var tempState = 0
        private var probeSeed = 1
        /**
         * magicSeed is passed as the second argument to the per-char reflected method for every
         * char.
         */
        private var magicSeed = -678669853

        // Decodes an obfuscated string; the helper methods are found by reflection and cached in ReflectionCache.values
        private fun decryptString(
            errorShift: Int,
            length: Int,
            reverse: Boolean,
            text: String?,
            addend: Int,
            result: Array<Any?>
        ) {
            // The output has exactly length chars, and each one is read from text at the same
            // index, so text must hold at least length chars.
            val textChars = text?.toCharArray()
            val sdk = CipherState()
            var arr1 = CharArray(length)
            sdk.index = 0
            // This loop never increments sdk.index itself, so it only advances because the
            // reflected (Object, Object) method receives sdk.
            while (sdk.index < length) {
                val index = sdk.index
                sdk.current = textChars!![index]
                // The raw char is addend plus the source char's code, and the reflected method
                // then replaces it using magicSeed.
                arr1[index] = (addend + sdk.current.code).toChar()
                val c = arr1[index]
                val key = magicSeed
                val values: MutableMap<Any?, Any?>
                val charValue: Char
                try {
                    values = ReflectionCache.values
                    var method = values[-1726857978]
                    // The Method is looked up only on the first use and stored under its int key,
                    // so later chars and later calls reuse it.
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionType(0L) + 1502,
                            61 - TextUtils.getOffsetAfter("", 0),
                            (12645 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                        ) as Class<*>
                        val seed = keyBytes!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeKeyBytes(seed, seed, (seed + 1).toByte().toInt(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        values[-1726857978] = method
                    }
                    charValue = (method as Method).invoke(null, c.code, key) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the target's exceptions, so the cause is rethrown when
                    // there is one and the original throwable otherwise.
                    throw e.cause ?: e
                }
                arr1[index] = charValue
                try {
                    var method = values[2137376619]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            2894 - KeyEvent.keyCodeFromString(""),
                            android.os.Process.getGidForName("") + 40,
                            (6952 - Drawable.resolveOpacity(0, 0)).toChar()
                        ) as Class<*>
                        val seed = keyBytes!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeKeyBytes(seed, seed, seed.toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2137376619] = method
                    }
                    (method as Method).invoke(null, sdk, sdk)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A positive shift rotates the chars left by shift. Example: length 5, shift 2,
            // "abcde" becomes "cdeab". A shift larger than length makes arraycopy throw.
            if (errorShift > 0) {
                sdk.shift = errorShift
                val copy = CharArray(length)
                System.arraycopy(arr1, 0, copy, 0, length)
                System.arraycopy(copy, 0, arr1, length - sdk.shift, sdk.shift)
                System.arraycopy(copy, sdk.shift, arr1, 0, length - sdk.shift)
            }
            // When reversal is requested it runs after the rotation, so the two steps compose in
            // that order.
            if (reverse) {
                val state = stateLow + 79
                stateHigh = state % 128
                val reversed = CharArray(length)
                sdk.index = 0
                while (sdk.index < length) {
                    val index = sdk.index
                    reversed[index] = arr1[length - index - 1]
                    try {
                        val values = ReflectionCache.values
                        // The loop shares its cache key with the main loop, so whichever runs
                        // first stores the Method for both.
                        var method = values[2137376619]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                TextUtils.getTrimmedLength("") + 2894,
                                39 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (Color.argb(0, 0, 0, 0) + 6952).toChar()
                            ) as Class<*>
                            val seed = keyBytes!![0]
                            val name = arrayOfNulls<Any>(1)
                            decodeKeyBytes(seed, seed, seed.toInt(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[2137376619] = method
                        }
                        (method as Method).invoke(null, sdk, sdk)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // arr1 is replaced rather than reversed in place, because reversing in place would
                // overwrite chars that are still unread.
                arr1 = reversed
            }
            // The string is handed back through result[0], which callers read and cast to String.
            val decoded = String(arr1)
            val state = stateLow + 87
            stateHigh = state % 128
            result[0] = decoded
        }

        // Builds a method name from keyBytes as running sums of the key bytes
        private fun decodeKeyBytes(first: Byte, second: Byte, offset: Int, out: Array<Any?>) {
            // Example: second -2 starts keyIndex at 11, so the first key byte read is at index 12.
            var keyIndex = 3 - second * 4
            val key = keyBytes
            // The output size is 1 - 3 * first. Example: first -2 gives 7 bytes, with last at
            // index 6.
            val size = 1 - first * 3
            // The first byte written is offset * 2 + 112, truncated to a byte.
            var value = offset * 2 + 112
            val bytes = ByteArray(size)
            val last = size - 1
            var pos = 0
            if (key == null) {
                value = last + value
            }
            // Each step writes the current value, then adds the next key byte. Every byte is
            // therefore a running sum of the key bytes read so far, and each sum wraps when it is
            // truncated to a byte.
            while (true) {
                keyIndex++
                bytes[pos] = value.toByte()
                val nextPos = pos + 1
                if (pos == last) {
                    // The bytes map one-to-one onto chars under ISO-8859-1, and the loop stops
                    // once the last position is written.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val keyByte = key!![keyIndex]
                pos = nextPos
                value = keyByte + value
            }
        }
    }
}
