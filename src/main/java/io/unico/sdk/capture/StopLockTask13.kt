/*
 * Supplies a singleton Function0 whose invoke looks up a peekWallpaper through ServiceLocator and
 * passes it to checkUriPermissions to get a bindService. If none is registered, it builds a
 * message from the class's simple name plus a suffix from decryptString, and throws
 * NotImplementedError. decryptString offsets each input char and runs it through a method found by
 * reflection and cached in ReflectionCache.values. It may then rotate and reverse the chars, with
 * decodeName building the method names from cipherBytes. The companion init must run initCipher
 * and onSystemClosedCameraTimeoutSession before any decoding, since both set state that decoding
 * reads.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal class StopLockTask13 : Function0<bindService> {

    override fun invoke(): bindService {
        // invokeSeed is written only in the companion init, where it becomes 9, so seed is always
        // 9 + 53 = 62 and the even branch is taken.
        val seed = invokeSeed + 53
        invokeTurn = seed % 128
        val service: bindService
        if (seed % 2 == 0) {
            service = this.onErrorAcessoBio()
        } else {
            service = this.onErrorAcessoBio()
            throw ArithmeticException("/ by zero")
        }
        return service
    }

    companion object {

        /**
         * Source array for decodeName; initCipher sets it to an empty array.
         */
        @JvmStatic
        private var cipherBytes: ByteArray? = null
        @JvmStatic
        private var cipherKey: Int = 0
        /**
         * Passed as the second argument to the reflected per-char transform in decryptString.
         */
        private var onUserClosedCameraManually: Int = 0

        // Counters that steer the branches of decryptString
        private var decodeSeed: Int = 0
        private var decodeTurn: Int = 0

        // Counters that steer the branches of invoke
        private var invokeTurn: Int = 0
        private var invokeSeed: Int = 0

        /**
         * Created in init only after every counter has been set.
         */
        @JvmField
        val onErrorAcessoBio: StopLockTask13

        init {
            initCipher()
            decodeSeed = 0
            decodeTurn = 1
            invokeTurn = 0
            invokeSeed = 1
            onSystemClosedCameraTimeoutSession()
            onErrorAcessoBio = StopLockTask13()
            // With invokeTurn at 0, seed is 9, which is odd, so no exception is thrown and
            // invokeSeed becomes 9.
            val seed = invokeTurn + 9
            invokeSeed = seed % 128
            if (seed % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Sets the key handed to the reflective char transform
        fun onSystemClosedCameraTimeoutSession() {
            onUserClosedCameraManually = -678669919
        }

        private fun initCipher() {
            cipherBytes = ByteArray(0)
            cipherKey = 136
        }

        // Decodes an obfuscated string: shifts each char by the offset, maps it through a
        // reflectively resolved transform, then optionally rotates and reverses the result.
        private fun decryptString(
            rotation: Int,
            length: Int,
            reverse: Boolean,
            input: String?,
            offset: Int,
            output: Array<Any?>
        ) {
            // decodeSeed stays 0, so seed is 77, which is odd, and the throw is never reached.
            val seed = decodeSeed + 77
            decodeTurn = seed % 128
            if (seed % 2 == 0) {
                throw NullPointerException()
            }
            // A null input leaves chars null, so any positive length then fails at chars!! in the
            // loop.
            val chars: CharArray? = if (input != null) {
                val chars = input.toCharArray()
                val next = decodeSeed + 3
                decodeTurn = next % 128
                chars
            } else {
                null
            }
            val unicoSecuritySDK = UnicoSecuritySDK11()
            var result = CharArray(length)
            unicoSecuritySDK.AcessoBioListener = 0
            // Nothing here advances AcessoBioListener directly, so the loop ends only if the
            // reflected call that receives the holder object updates it.
            while (unicoSecuritySDK.AcessoBioListener < length) {
                val index = unicoSecuritySDK.AcessoBioListener
                unicoSecuritySDK.onSystemClosedCameraTimeoutSession = chars!![index]
                // The offset is added to the char code, for example 65 with offset 208 gives 273,
                // before the reflected transform.
                result[index] = (offset + unicoSecuritySDK.onSystemClosedCameraTimeoutSession.code).toChar()
                val values = ReflectionCache.values
                val charValue = try {
                    // The Method is resolved once under a fixed key and reused from the shared
                    // cache on later chars and calls.
                    var method = values.get(-1726857978)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1502,
                            TextUtils.indexOf("", '0', 0) + 62,
                            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 12645).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // With size 0, decodeName returns a one-char name built from 114 - 2 *
                        // base and never indexes cipherBytes.
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        values.put(-1726857978, method)
                    }
                    (method as Method).invoke(null, result[index].code, onUserClosedCameraManually) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures, so the cause is rethrown to surface the callee's
                    // own exception.
                    throw e.cause ?: e
                }
                result[index] = charValue
                try {
                    var method = values.get(2137376619)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2894 - TextUtils.getCapsMode("", 0, 0),
                            39 - View.getDefaultSize(0, 0),
                            (java.lang.Long.signum(Process.getElapsedCpuTime()) + 6951).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(2137376619, method)
                    }
                    (method as Method).invoke(null, unicoSecuritySDK, unicoSecuritySDK)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This rotates left by rotation. With length 5 and rotation 2, "abcde" becomes
            // "cdeab". A rotation larger than length gives a negative index and arraycopy throws.
            if (rotation > 0) {
                unicoSecuritySDK.onErrorAcessoBio = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(
                    copy, 0, result,
                    length - unicoSecuritySDK.onErrorAcessoBio, unicoSecuritySDK.onErrorAcessoBio
                )
                System.arraycopy(
                    copy, unicoSecuritySDK.onErrorAcessoBio, result,
                    0, length - unicoSecuritySDK.onErrorAcessoBio
                )
            }
            if (reverse) {
                // The input is reversed into a new array; as with the first loop, it relies on the
                // reflected call to move the counter.
                val reversed = CharArray(length)
                unicoSecuritySDK.AcessoBioListener = 0
                while (unicoSecuritySDK.AcessoBioListener < length) {
                    val index = unicoSecuritySDK.AcessoBioListener
                    reversed[index] = result[length - index - 1]
                    try {
                        val values = ReflectionCache.values
                        var method = values.get(2137376619)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                View.getDefaultSize(0, 0) + 2894,
                                40 - java.lang.Long.signum(SystemClock.elapsedRealtime()),
                                (View.MeasureSpec.makeMeasureSpec(0, 0) + 6952).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values.put(2137376619, method)
                        }
                        (method as Method).invoke(null, unicoSecuritySDK, unicoSecuritySDK)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            // The result goes back through the array slot because the method returns Unit.
            output[0] = String(result)
        }

        // Builds a short name from cipherBytes, starting at the given index
        private fun decodeName(start: Byte, size: Short, base: Short, output: Array<Any?>) {
            // With size 0 the length is 1, so the name has exactly one char.
            val length = 1 - size * 3
            var value = 114 - base * 2
            val bytes = cipherBytes
            var index = start * 4 + 4
            val decoded = ByteArray(length)
            var position = 0
            // When cipherBytes is null, the index and the start value are adjusted instead.
            if (bytes == null) {
                index++
                value = length - value
            }
            while (true) {
                val next = position + 1
                decoded[position] = value.toByte()
                if (next == length) {
                    output[0] = String(CharArray(length) { (decoded[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each later char is the previous value minus the next cipherBytes entry. This is
                // only reached when length exceeds 1.
                val step = bytes!![index]
                index++
                value -= step
                position = next
            }
        }
    }

    fun onErrorAcessoBio(): bindService {
        // A registered instance short-circuits the function, and no string decoding happens.
        val instance = ServiceLocator.resolve(peekWallpaper::class)
        if (instance != null) {
            return checkUriPermissions(instance as peekWallpaper)
        }
        val simpleName = peekWallpaper::class.simpleName
        val output = arrayOfNulls<Any>(1)
        // Rotation, length and offset are computed at call time from ViewConfiguration and
        // TextUtils values.
        decryptString(
            16 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            (ViewConfiguration.getWindowTouchSlop() shr 8) + 28,
            true,
            "",
            TextUtils.getCapsMode("", 0, 0) + 208,
            output
        )
        // A null simpleName becomes the text "null" in this concatenation.
        val concat = simpleName + (output[0] as String).intern()
        throw NotImplementedError(concat)
    }
}
