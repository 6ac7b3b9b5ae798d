/*
 * Supplies a CaptureModuleService: createCaptureModule wraps a CaptureDependency from
 * ServiceLocator in a DefaultCaptureModule, and otherwise throws NotImplementedError with text
 * produced by decryptString. decryptString runs pairs of chars through 16 rounds keyed by the four
 * cipherChar fields. The round step and the cursor advance are loaded by reflection and cached in
 * ReflectionCache.values, and decodeBytes supplies the method name for both lookups of the round
 * step. The init block sets keyBytes, keyOffset and the key chars before any call.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object CaptureModuleProvider : () -> CaptureModuleService {
    /**
     * Returns a new DefaultCaptureModule on each call when a CaptureDependency is registered;
     * otherwise it always throws.
     */
    fun createCaptureModule(): CaptureModuleService {
        try {
            val dependency = ServiceLocator.resolve(CaptureDependency::class)
            if (dependency != null) {
                return DefaultCaptureModule(dependency as CaptureDependency)
            }
            val simpleName = CaptureDependency::class.simpleName
            val length = 28 - TextUtils.getOffsetBefore("", 0)
            val message = arrayOfNulls<Any>(1)
            // Writes into message[0]; length sets how many decrypted chars are kept.
            decryptString("", length, message)
            throw NotImplementedError(simpleName + (message[0] as String).intern())
        } catch (exception: Exception) {
            throw exception
        }
    }

    /**
     * These four chars key the rounds: A and C are masked into the left and right mixing terms,
     * and D and B are passed to the round step.
     */
    private var cipherCharC: Char = 0.toChar()
    private var cipherCharB: Char = 0.toChar()
    private var cipherCharA: Char = 0.toChar()
    private var cipherCharD: Char = 0.toChar()
    private fun initCipherChars() {
        try {
            cipherCharA = '\u9223'
            cipherCharD = '\ud36e'
            cipherCharB = '\u1db6'
            cipherCharC = '\u662f'
        } catch (exception: Exception) {
            throw exception
        }
    }

    /**
     * invokeCounter is written only in init, where it becomes 114, so next is 143, which is odd,
     * and the first branch returns the module.
     */
    override fun invoke(): CaptureModuleService {
        val next = invokeCounter + 29
        resultCounter = next % 128
        if (next % 2 != 0) {
            return createCaptureModule()
        }
        createCaptureModule()
        throw NullPointerException()
    }

    private var keyBytes: ByteArray? = null
    private var keyOffset = 0
    private var counterA = 0
    private var counterB = 1
    private var invokeCounter = 0
    private var resultCounter = 1
    /**
     * Decrypts encoded two chars at a time into an array of the same size, then keeps the first
     * length chars as a String in out[0], so length must not exceed the input size.
     */
    private fun decryptString(encoded: String, length: Int, out: Array<Any?>) {
        try {
            counterB = (counterA + 37) % 128
            val input = encoded.toCharArray()
            val cursor = CipherState()
            val chars = CharArray(input.size)
            cursor.position = 0
            val duo = CharArray(2)
            // Each pass reads the char at the cursor and the one after it, so the input must be
            // made of whole pairs.
            while (cursor.position < input.size) {
                duo[0] = input[cursor.position]
                duo[1] = input[cursor.position + 1]
                // Each pair of chars runs through 16 TEA-style rounds; the round step itself is loaded by reflection
                var uno = 58224
                for (j in 0..15) {
                    val right = duo[1]
                    // Only the low 16 bits of cipherCharA xor the constant survive
                    // toInt().toChar(), so the added key term stays within 0..65535.
                    val mixedLeft = (duo[0].code + uno) xor
                            ((duo[0].code shl 4) + (cipherCharA.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedLeft = duo[0].code ushr 5
                    val values = ReflectionCache.values
                    duo[1] = try {
                        // Both halves of a round use this cache key, so the round method is looked
                        // up at most once and then reused for every pair.
                        var round = values[-1908366260]
                        if (round == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val roundClass = ReflectionCache.loadClass(
                                3013 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) + 44,
                                (-1 - packedPositionForChild.compareTo(0L)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            round = roundClass.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            values[-1908366260] = round
                        }
                        (round as Method).invoke(null, right.code, mixedLeft, shiftedLeft, cipherCharD.code) as Char
                    } catch (e: Throwable) {
                        // Unwrap the exception thrown by the reflective call
                        throw e.cause ?: e
                    }
                    // This half mixes in the duo[1] just produced by the first half, so the two
                    // halves must run in this order.
                    val left = duo[0]
                    val mixedRight = (duo[1].code + uno) xor
                            ((duo[1].code shl 4) + (cipherCharC.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedRight = duo[1].code ushr 5
                    duo[0] = try {
                        var round = values[-1908366260]
                        if (round == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val roundClass = ReflectionCache.loadClass(
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 3013,
                                (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1) + 44,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            round = roundClass.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            values[-1908366260] = round
                        }
                        (round as Method).invoke(null, left.code, mixedRight, shiftedRight, cipherCharB.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    uno -= 40503
                    counterB = (counterA + 29) % 128
                }
                // The pair is written back at the positions it was read from, so the output keeps
                // the input order.
                chars[cursor.position] = duo[0]
                chars[cursor.position + 1] = duo[1]
                // Moves the cursor on to the next pair
                try {
                    val values = ReflectionCache.values
                    // This advance has its own cache key, separate from the round step, and is
                    // looked up on the first pair only.
                    var advance = values[-1606477812]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            210 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 45,
                            (56463 - TextUtils.indexOf("", "")).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[-1606477812] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                counterB = (counterA + 43) % 128
            }
            out[0] = String(chars, 0, length)
        } catch (exception: Exception) {
            throw exception
        }
    }

    private fun initKeys() {
        try {
            keyBytes = ByteArray(0)
            keyOffset = 253
        } catch (exception: Exception) {
            throw exception
        }
    }

    /**
     * Builds an ISO-8859-1 string of 1 - count * 3 bytes, starting from 103 - offset * 2. Each
     * later byte subtracts a keyBytes entry, read from position 3 - index * 2 + 1 onward. With the
     * (0, 0, 0) calls above, size is 1, and the single byte 103 is returned before keyBytes is
     * read.
     */
    private fun decodeBytes(offset: Int, index: Short, count: Int, out: Array<Any?>) {
        try {
            val size = 1 - count * 3
            var position = 3 - index * 2
            var value = 103 - offset * 2
            val source = keyBytes
            val buffer = ByteArray(size)
            val last = size - 1
            // A null keyBytes mirrors the first value to last - value before any byte is written.
            if (source == null) {
                value = -value + last
            }
            var i = 0
            while (true) {
                position++
                buffer[i] = value.toByte()
                if (i == last) {
                    out[0] = String(buffer, charset("ISO-8859-1"))
                    return
                }
                value = -source!![position] + value
                i++
            }
        } catch (exception: Exception) {
            throw exception
        }
    }

    /**
     * Runs after every property initializer above it, so keyOffset, keyBytes and the key chars
     * keep the values set here; invokeCounter becomes (1 + 113) % 128 = 114.
     */
    init {
        try {
            keyOffset = 0
            initKeys()
            initCipherChars()
            invokeCounter = (resultCounter + 113) % 128
        } catch (exception: Exception) {
            throw exception
        }
    }
}
