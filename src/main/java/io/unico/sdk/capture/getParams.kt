/*
 * Holds three strings and provides value-based equality, hashing, a map view and a text form over
 * them. Every method also steps two static counters whose parity picks the branch that runs. asMap
 * and toString get their keys and labels from decodeText, which takes an integer seed computed
 * from a platform call. decodeText rebuilds each character through two methods found by
 * reflection, cached in ReflectionCache.values and named by decodeMethodName. The counters and the
 * method cache are shared by all instances and are not synchronized.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Equality and hashing both use all three strings, so instances built from the same three values
 * compare equal and hash alike.
 */
class getParams
constructor(
    private val first: String,
    private val second: String,
    private val third: String
) {

    fun secondValue(): String {
        val current = evenCounter
        // Only the shared counters change here; the result is always the second constructor
        // argument.
        oddCounter = (current + 73) % 128
        val value = second
        oddCounter = (current + 123) % 128
        return value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Null or any other type fails the safe cast and gives false.
        val params = other as? getParams ?: return false
        if (first != params.first) {
            // evenCounter stays even, so method is odd (for example 0 + 115 = 115) and a mismatch
            // in first returns false.
            val method = evenCounter + 115
            oddCounter = method % 128
            return method % 2 == 0
        }
        if (second != params.second) {
            return false
        }
        if (third == params.third) {
            return true
        }
        // This counter step runs only when first and second match and third differs.
        val method = oddCounter + 81
        evenCounter = method % 128
        return false
    }

    override fun hashCode(): Int {
        val method = oddCounter + 35
        evenCounter = method % 128
        // oddCounter stays odd, so method is even (1 + 35 = 36 on first use) and the usual
        // 31-multiplier combination of the three hashes is used, which agrees with equals.
        val result = if (method % 2 == 0) {
            (first.hashCode() * 31 + second.hashCode()) * 31 + third.hashCode()
        } else {
            first.hashCode() % 48 / second.hashCode() - 23 - third.hashCode()
        }
        val next = evenCounter + 53
        oddCounter = next % 128
        return result
    }

    fun firstValue(): String {
        val current = oddCounter
        evenCounter = (current + 79) % 128
        val value = first
        evenCounter = (current + 91) % 128
        return value
    }

    fun thirdValue(): String {
        var current = oddCounter
        val method = current + 105
        evenCounter = method % 128
        // An odd oddCounter plus 105 is even, so third is returned; current + 29 is then even as
        // well, so the inner test is false and the outer return is taken.
        if (method % 2 == 0) {
            val value = third
            current += 29
            evenCounter = current % 128
            if (current % 2 != 0) {
                31 / 0
                return value
            }
            return value
        }
        throw NullPointerException()
    }

    fun asMap(): Map<String, Any> {
        val method = oddCounter + 47
        evenCounter = method % 128
        // One slot per field, filled in the order first, second, third. mapOf keeps the later pair
        // if two decoded keys are equal.
        val pairs = arrayOfNulls<Pair<String, Any>>(3)
        val minVolume = AudioTrack.getMinVolume()
        val decodeString = arrayOfNulls<Any>(1)
        // The seed is the sign of the minimum volume as -1, 0 or 1; the decoded key arrives in
        // decodeString[0] and is interned before use.
        decodeText("", if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1, decodeString)
        pairs[0] = (decodeString[0] as String).intern() to first

        val resolveSizeAndState = View.resolveSizeAndState(0, 0, 0)
        val decodeString1 = arrayOfNulls<Any>(1)
        decodeText("", resolveSizeAndState, decodeString1)
        pairs[1] = (decodeString1[0] as String).intern() to second

        val lastIndex = -1 - TextUtils.lastIndexOf("", '0', 0)
        val decodeString2 = arrayOfNulls<Any>(1)
        decodeText("", lastIndex, decodeString2)
        pairs[2] = (decodeString2[0] as String).intern() to third

        @Suppress("UNCHECKED_CAST")
        val map = mapOf(*(pairs as Array<Pair<String, Any>>))
        val next = evenCounter + 107
        oddCounter = next % 128
        // evenCounter is even, so next is odd (0 + 107 = 107) and the map is returned.
        if (next % 2 != 0) {
            return map
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val maxVolume = AudioTrack.getMaxVolume()
        val decoded = arrayOfNulls<Any>(1)
        // The seed is 1 minus the sign of the maximum volume, so a positive volume gives 0 and a
        // zero volume gives 1.
        decodeText("", 1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1), decoded)
        val decodeString = (decoded[0] as String).intern()

        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val decoded1 = arrayOfNulls<Any>(1)
        decodeText(
            "",
            1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
            decoded1
        )
        val decodeString1 = (decoded1[0] as String).intern()

        val decoded2 = arrayOfNulls<Any>(1)
        decodeText("", TextUtils.lastIndexOf("", '0', 0, 0) + 1, decoded2)
        // Labels and values alternate: label, first, label, second, label, third.
        val result = decodeString + first + decodeString1 + second + (decoded2[0] as String).intern() + third + ""

        val method = evenCounter + 63
        oddCounter = method % 128
        if (method % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Declared above the init block so its null initializer runs first; placed below it, the
         * null would overwrite what initMethodNameData stored.
         */
        private var methodNameData: ByteArray? = null
        private var methodNameSeed: Int = 0

        init {
            initMethodNameData()
        }

        // Opaque counters: the decode pair keeps even/odd parity, as does the instance pair,
        // so the fallback branches guarded by them are never taken.
        private var decodeEvenCounter: Int = 0
        private var decodeOddCounter: Int = 1
        private var evenCounter: Int = 0
        private var oddCounter: Int = 1
        /**
         * XORed with a constant before it goes to AcessoBioListener, and passed unchanged to the
         * per-character reflective method.
         */
        private var decodeKey: Long = -9020854520503506844L

        // Decodes an obfuscated string and stores the result in out[0].
        private fun decodeText(s: String?, seed: Int, out: Array<Any?>) {
            val method = decodeEvenCounter + 81
            decodeOddCounter = method % 128
            // decodeEvenCounter is kept even, so method is odd (0 + 81 = 81), the test picks 94
            // and decoding goes ahead.
            if ((if (method % 2 == 0) 47 else 94) == 94) {
                val input = s?.toCharArray()
                val info = UnicoSecuritySDKgetDeviceInfo2()
                val chars = UnicoSecuritySDKgetDeviceInfo2.AcessoBioListener(decodeKey xor 0x20cfb2083ae7f17cL, input, seed)
                // Positions 0 to 3 are not decoded; they serve only as the repeating mask read
                // through position % 4, and the result string leaves them out.
                info.onUserClosedCameraManually = 4
                while (true) {
                    // The loop never increments the index itself. It rereads
                    // onUserClosedCameraManually on each pass, so progress depends on the
                    // reflectively called method updating info.
                    val position = info.onUserClosedCameraManually
                    if (position >= chars.size) {
                        break
                    }
                    val next = decodeOddCounter + 89
                    decodeEvenCounter = next % 128
                    val offset = position - 4
                    info.onSystemChangedTypeCameraTimeoutFaceInference = offset
                    // At position 5 the mask character is chars[1] and offset is 1, the
                    // character's index in the output.
                    val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                    val values = ReflectionCache.values

                    val decodedChar: Char
                    try {
                        // The lookup runs once and is cached under a fixed key; later calls reuse
                        // the Method without loading the class again.
                        var decodeMethod = values[-1163533244]
                        if (decodeMethod == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val decoderClass = ReflectionCache.loadClass(
                                1975 - TextUtils.indexOf("", '0', 0),
                                35 - TextUtils.indexOf("", "", 0, 0),
                                (58426 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b, b1, (b1 + 1).toByte().toShort(), name)
                            val longType = java.lang.Long.TYPE
                            decodeMethod = decoderClass.getMethod(name[0] as String, longType, longType, longType)
                            values[-1163533244] = decodeMethod
                        }
                        decodedChar = (decodeMethod as Method).invoke(null, mixed, offset.toLong(), decodeKey) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target, so the cause is
                        // rethrown to surface the underlying error; an exception without a cause
                        // is rethrown as is.
                        throw e.cause ?: e
                    }
                    chars[position] = decodedChar

                    try {
                        var advanceMethod = values[-831259137]
                        if (advanceMethod == null) {
                            val advanceClass = ReflectionCache.loadClass(
                                1258 - TextUtils.lastIndexOf("", '0', 0),
                                Drawable.resolveOpacity(0, 0) + 44,
                                (29063 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b, b1, (-b1).toByte().toShort(), name)
                            advanceMethod = advanceClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[-831259137] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, info, info)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Leaves out the four mask characters; an array of size 4 gives an empty string.
                out[0] = String(chars, 4, chars.size - 4)
                return
            }
            throw NullPointerException()
        }

        // Builds a reflective method name from methodNameData and stores it in out[0].
        private fun decodeMethodName(b: Byte, b1: Byte, s: Short, out: Array<Any?>) {
            // Both callers pass b = 0, so length is 1 - 0 * 3 = 1 and the loop writes only the
            // starting byte, 106 - s * 4 (106 for s = 0, 102 for s = 1), then returns without
            // indexing methodNameData.
            var index = b1 + 4
            val length = 1 - b * 3
            var current = 106 - s * 4
            val data = methodNameData
            val bytes = ByteArray(length)
            var position = -1
            val last = length - 1
            if (data == null) {
                current = last + -current
            }
            while (true) {
                position++
                bytes[position] = current.toByte()
                if (position == last) {
                    // Each byte is read as an unsigned value 0 to 255 and widened to a Char.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                current += -data!![index]
            }
        }

        @JvmStatic
        internal fun initMethodNameData() {
            methodNameData = byteArrayOf()
            methodNameSeed = 208
        }
    }
}
