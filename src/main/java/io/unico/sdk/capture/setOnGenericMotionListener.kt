/*
 * A value holder for seven nullable Boolean flags, each false by default, with hand-written
 * equals, hashCode and toString that all walk the flags in declaration order. toString puts each
 * flag's value after a label produced by decodeWithKey, which calls two helper methods found by
 * reflection and keeps them in ReflectionCache.values under fixed keys. decodeMethodName supplies
 * the name of one of those helpers. The companion's counters (stateA, stateB, decodeStateA,
 * decodeStateB) are shared by every instance, and most methods update them modulo 128 as a side
 * effect.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

class setOnGenericMotionListener (
    @JvmField var onErrorAcessoBio: Boolean? = false,
    @JvmField var onUserClosedCameraManually: Boolean? = false,
    @JvmField var onSystemChangedTypeCameraTimeoutFaceInference: Boolean? = false,
    @JvmField var onSystemClosedCameraTimeoutSession: Boolean? = false,
    @JvmField var AcessoBioListener: Boolean? = false,
    @JvmField var AskPermissionActivity: Boolean? = false,
    @JvmField var start: Boolean? = false
) {

    companion object {
        private var nameBytes: ByteArray? = byteArrayOf()
        private var nameSeed: Int = 8
        private var decodeStateB: Int = 0
        private var decodeStateA: Int = 1
        private var stateB: Int = 0
        private var stateA: Int = 1
        /**
         * Only used through the mask keySeed xor 0x77e3debc8dcd6632L, which is applied to every
         * helper result inside decodeWithKey.
         */
        private var keySeed: Long = -1516523879984998483L

        // Decodes a string through reflectively resolved helpers, cached in ReflectionCache.values
        private fun decodeWithKey(encrypted: String, seed: Int): String {
            // Worked trace with the starting value decodeStateA = 1: entry is 70, which is even,
            // so no exception is thrown and decodeStateB becomes 70.
            val entry = decodeStateA + 69
            decodeStateB = entry % 128
            if (entry % 2 != 0) {
                throw NullPointerException()
            }
            val chars = encrypted.toCharArray()
            // One Geolocation object acts as a shared cursor. onErrorAcessoBio carries the seed,
            // onSystemClosedCameraTimeoutSession is the current index, and the object is passed as
            // both arguments to each helper.
            val geolocation = Geolocation()
            geolocation.onErrorAcessoBio = seed
            val totalLength = chars.size
            val decrypted = LongArray(totalLength)
            geolocation.onSystemClosedCameraTimeoutSession = 0
            // Nothing in this loop increments the index itself, so the loop ends only because the
            // second helper changes onSystemClosedCameraTimeoutSession.
            while (geolocation.onSystemClosedCameraTimeoutSession < chars.size) {
                val index = geolocation.onSystemClosedCameraTimeoutSession
                val values = ReflectionCache.values
                val encoded = try {
                    // The Method is resolved once with loadClass and getMethod, then reused from
                    // the cache. Its class arguments come from platform calls with fixed inputs,
                    // each plus a constant offset.
                    var method = values[-811286927]
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        method = (ReflectionCache.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 3115,
                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 60,
                            (TextUtils.indexOf("", '0', 0, 0) + 33777).toChar()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        values[-811286927] = method
                    }
                    (method as Method).invoke(null, chars[index].code, geolocation, geolocation) as Long
                } catch (e: Throwable) {
                    // Reflection wraps the helper's exception in a wrapper whose cause is the
                    // original, so the cause is rethrown to give callers that exception. If there
                    // is no cause, the caught Throwable itself is rethrown.
                    throw e.cause ?: e
                }
                decrypted[index] = encoded xor (keySeed xor 0x77e3debc8dcd6632L)
                try {
                    var method = values[2103397338]
                    if (method == null) {
                        val methodClass = ReflectionCache.loadClass(
                            2246 - Gravity.getAbsoluteGravity(0, 0),
                            48 - MotionEvent.axisFromString(""),
                            (-1 - android.os.Process.getGidForName("")).toChar()
                        ) as Class<*>
                        method = methodClass.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    // The helper advances geolocation's position
                    (method as Method).invoke(null, geolocation, geolocation)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodeStateB = (decodeStateA + 21) % 128
            }
            // The second pass resets the cursor to 0 and rebuilds the text. There is one output
            // char per input char, so the result has the same length as the input.
            val returnBuffer = CharArray(totalLength)
            geolocation.onSystemClosedCameraTimeoutSession = 0
            decodeStateA = (decodeStateB + 63) % 128
            while (geolocation.onSystemClosedCameraTimeoutSession < chars.size) {
                val index = geolocation.onSystemClosedCameraTimeoutSession
                decodeStateA = (decodeStateB + 23) % 128
                // toInt().toChar() keeps only the low 16 bits of each masked Long.
                returnBuffer[index] = decrypted[index].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values[2103397338]
                    if (method == null) {
                        val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val methodClass = ReflectionCache.loadClass(
                            (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1) + 2246,
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 49,
                            Gravity.getAbsoluteGravity(0, 0).toChar()
                        ) as Class<*>
                        method = methodClass.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    (method as Method).invoke(null, geolocation, geolocation)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(returnBuffer)
        }

        // Builds a method name from nameBytes
        private fun decodeMethodName(offsetSeed: Int, lengthSeed: Int, valueSeed: Short): String {
            // With all seeds 0, as every caller passes, length is 1, value is 121 and position is
            // 4. The loop writes that single byte and returns before reading nameBytes.
            val length = lengthSeed * 3 + 1
            var value = 121 - valueSeed * 2
            var position = 4 - offsetSeed * 2
            val source = nameBytes
            val output = ByteArray(length)
            var index = -1
            val last = length - 1
            if (source == null) {
                position++
                value = last + -value
            }
            while (true) {
                index++
                output[index] = value.toByte()
                if (index == last) {
                    // ISO_8859_1 maps each byte to the char with the same code, so the string has
                    // exactly length characters.
                    return String(output, Charsets.ISO_8859_1)
                }
                // Each later byte is the previous value minus the next entry of nameBytes, read
                // from position onward.
                val step = source!![position]
                position++
                value += -step
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        val entry = stateA + 83
        stateB = entry % 128
        if (entry % 2 != 0) {
            throw NullPointerException()
        }
        if (this === other) return true
        // Kotlin classes are final by default, so this check accepts only instances of this exact
        // class.
        if (other !is setOnGenericMotionListener) return false

        val thisValue = this
        val otherValue = other

        // != on Boolean? values goes through equals: two nulls count as equal, while null and
        // false count as different.
        if (thisValue.onErrorAcessoBio != otherValue.onErrorAcessoBio) {
            stateB = ((stateA + 121) % 128)
            val errorCheck = stateB + 93
            stateA = errorCheck % 128
            if (errorCheck % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }

        if (thisValue.onUserClosedCameraManually != otherValue.onUserClosedCameraManually) return false
        if (thisValue.onSystemChangedTypeCameraTimeoutFaceInference != otherValue.onSystemChangedTypeCameraTimeoutFaceInference) return false
        if (thisValue.onSystemClosedCameraTimeoutSession != otherValue.onSystemClosedCameraTimeoutSession) {
            stateA = ((stateB + 35) % 128)
            return false
        }

        if (thisValue.AcessoBioListener != otherValue.AcessoBioListener) {
            stateB = ((stateA + 39) % 128)
            return false
        }

        if (thisValue.AskPermissionActivity != otherValue.AskPermissionActivity) {
            val askCheck = stateA + 15
            stateB = askCheck % 128
            return askCheck % 2 != 0
        }

        if (thisValue.start != otherValue.start) return false

        return true
    }


    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable value gives 0 for null. For a Boolean it gives the Java
        // value, 1231 for true and 1237 for false. With all defaults, the first two steps give
        // 1237, then 31*1237+1237 = 39584.
        var result = onErrorAcessoBio.hashCode()
        result = 31 * result + onUserClosedCameraManually.hashCode()
        result = 31 * result + onSystemChangedTypeCameraTimeoutFaceInference.hashCode()
        result = 31 * result + onSystemClosedCameraTimeoutSession.hashCode()

        // This branch only changes the shared counter. A null AcessoBioListener still adds 0 on
        // the next line, so the hash does not depend on it.
        if (AcessoBioListener == null) {
            stateB = (stateA + 31) % 128
        }
        result = 31 * result + AcessoBioListener.hashCode()
        result = 31 * result + AskPermissionActivity.hashCode()

        val startValue = start
        var startHash = 0
        // The explicit null check yields 0, the same result the nullable hashCode calls above
        // give. Because hashCode and equals use the same seven fields, two objects whose fields
        // all match get the same hash.
        if (startValue != null) {
            startHash = startValue.hashCode()
            stateB = (stateA + 99) % 128
        }
        result = 31 * result + startHash

        return result
    }


    override fun toString(): String {
        val minVolume = AudioTrack.getMinVolume()
        // Each label seed is a constant plus a sign test on a platform value, where the if-chain
        // maps negative, zero and positive to -1, 0 and 1. intern() returns the pooled instance of
        // the decoded label.
        val r0 = decodeWithKey("", (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 60493).intern()
        val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val r1 = decodeWithKey("", (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1) + 57593).intern()
        val r2 = decodeWithKey("", (ViewConfiguration.getEdgeSlop() shr 16) + 32027).intern()
        val r3 = decodeWithKey("", KeyEvent.keyCodeFromString("") + 63113).intern()
        val r4 = decodeWithKey("", 24317 - View.MeasureSpec.getMode(0)).intern()
        val r5 = decodeWithKey("", 42667 - (ViewConfiguration.getFadingEdgeLength() shr 16)).intern()
        val r6 = decodeWithKey("", 64271 - View.MeasureSpec.getMode(0)).intern()
        // Labels and values alternate in declaration order. A null flag prints as "null" because
        // Kotlin's toString on a nullable receiver handles null.
        val text = r0 + onErrorAcessoBio.toString() + r1 + onUserClosedCameraManually.toString() + r2 + onSystemChangedTypeCameraTimeoutFaceInference.toString() + r3 + onSystemClosedCameraTimeoutSession.toString() + r4 + AcessoBioListener.toString() + r5 + AskPermissionActivity.toString() + r6 + start.toString() + ""
        stateB = (stateA + 97) % 128
        return text
    }

}
