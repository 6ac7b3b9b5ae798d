/*
 * Supplies a BroadcastProvider when called as a no-argument function. It resolves
 * CaptureDependencies from the ServiceLocator and wraps them in a DefaultBroadcastProvider. When
 * none is registered, it builds a NotImplementedError message from that class's simple name and a
 * string made by decryptToString. decryptToString and decodeLiteral read the tables that the init
 * block fills through initStrings and initErrorCodes. The stateA/stateB and cursorA/cursorB
 * counters are shared mutable fields stepped modulo 128, and stateB's parity alone picks invoke's
 * path.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import io.unico.internal.BlowfishMath

/**
 * Extending Lambda with arity 0 and implementing Function0 lets this object be passed wherever a
 * () -> BroadcastProvider is expected.
 */
internal object BroadcastProviderFactory : Lambda<BroadcastProvider>(0),
    Function0<BroadcastProvider> {

    private var stringData: ByteArray? = null
    private var stringOffset: Int = 0
    private var errorCodes: IntArray? = null

    private var cursorA = 0
    private var cursorB = 1
    private var stateA = 0
    private var stateB = 1

    fun createBroadcastProvider(): BroadcastProvider {
        val dependency = ServiceLocator.resolve(CaptureDependencies::class)
        if (dependency != null) {
            return DefaultBroadcastProvider(dependency as CaptureDependencies)
        }
        val simpleName = CaptureDependencies::class.simpleName
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction of data 0 is 0.0, so the sign term is 0 and the requested length is
        // 28.
        val length = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 28
        val x = arrayOfNulls<Any>(1)
        decryptToString(intArrayOf(), length, x)
        val CLASS_ENCODE_KEY = simpleName + (x[0] as String).intern()
        throw NotImplementedError(CLASS_ENCODE_KEY)
    }

    init {
        initStrings()
        initErrorCodes()
        val next = stateA + 119
        stateB = next % 128
    }

    override fun invoke(): BroadcastProvider {
        // Worked trace from stateB 119: step 198 is even, stateA becomes 70, next is 181 and odd,
        // so the provider is returned and stateB becomes 53. Since step is stateB plus 79 and next
        // is an even stateA plus 111, an odd stateB keeps every call on this same path.
        val step = stateB + 79
        stateA = step % 128
        if (step % 2 == 0) {
            val provider = createBroadcastProvider()
            val next = stateA + 111
            stateB = next % 128
            if (next % 2 != 0) {
                return provider
            }
            throw NullPointerException()
        }
        createBroadcastProvider()
        throw NullPointerException()
    }

    // Decodes a method name from the stringData table into x[0].
    private fun decodeLiteral(lengthSeed: Byte, valueSeed: Int, indexSeed: Short, x: Array<Any?>): Unit {
        var index = 4 - indexSeed * 2
        var value = 122 - valueSeed
        val stringData = stringData
        // len is 1 minus 4 times lengthSeed, so the zero seed every caller here passes gives a
        // one-byte name, and the loop returns on its first pass without reading stringData.
        val len = 1 - lengthSeed * 4
        val decodedBytes = ByteArray(len)
        val last = len - 1
        var i = 0
        if (stringData == null) {
            value += -index
            index++
        }
        while (true) {
            decodedBytes[i] = value.toByte()
            if (i == last) {
                x[0] = String(decodedBytes, Charsets.ISO_8859_1)
                return
            }
            i++
            value += -stringData!![index]
            index++
        }
    }

    fun initStrings(): Unit {
        stringData = byteArrayOf()
        stringOffset = 96
    }

    fun initErrorCodes() {
        errorCodes = intArrayOf()
    }

    // Block-decodes inputStrings with a key schedule derived from errorCodes and stores
    // the first stringLength chars in x[0].
    private fun decryptToString(inputStrings: IntArray, stringLength: Int, x: Array<Any?>) {
        // CipherState carries the two halves and the block index between the rounds and the
        // reflected helpers, which receive it as an argument.
        val sdk = CipherState()
        val secret = CharArray(4)
        // Two chars per input int, its high and low 16 bits, which is why each block of two ints
        // fills four slots.
        val encrypted = CharArray(inputStrings.size * 2)
        var decryptionCodes = errorCodes
        // Every key entry is mapped through a static int-to-int method found by reflection; the
        // length of this mapped copy becomes the size of roundKeys.
        if (decryptionCodes != null) {
            val size = decryptionCodes.size
            val mapped = IntArray(size)
            for (index in 0 until size) {
                val code = decryptionCodes[index]
                val mappedCode = try {
                    val args = arrayOf<Any?>(code)
                    val values = ReflectionCache.values
                    // The Method is cached in ReflectionCache.values under this key, so the class
                    // load and name lookup run only on a miss; both mapping loops use the same
                    // key, so whichever fills it first serves the other.
                    var method = values[-414434691]
                    if (method == null) {
                        // These arguments are fixed: MeasureSpec.makeMeasureSpec(0, 0) and
                        // View.resolveSize(0, 0) are 0, and Color.rgb(0, 0, 0) is -16777216,
                        // giving 2211, 35 and the char with code 6493.
                        val type = ReflectionCache.loadClass(
                            2211 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            View.resolveSize(0, 0) + 35,
                            (-16770723 - Color.rgb(0, 0, 0)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(zero, zero.toInt() or 0x39, zero.toShort(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[-414434691] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a failure of the called method in
                    // InvocationTargetException, so its cause is rethrown to surface the original;
                    // a lookup failure with no cause is rethrown as it is.
                    throw e.cause ?: e
                }
                mapped[index] = mappedCode
            }
            decryptionCodes = mapped
        }
        val size = decryptionCodes!!.size
        val roundKeys = IntArray(size)
        var keyCopy = errorCodes
        if (keyCopy != null) {
            val copySize = keyCopy.size
            val mapped = IntArray(copySize)
            var index = 0
            while (index < copySize) {
                val code = keyCopy[index]
                val mappedCode = try {
                    val args = arrayOf<Any?>(code)
                    val values = ReflectionCache.values
                    var method = values[-414434691]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 2211,
                            35 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 6493).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(zero, zero.toInt() or 0x39, zero.toShort(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[-414434691] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[index] = mappedCode
                index++
                val next = cursorA + 91
                cursorB = next % 128
            }
            keyCopy = mapped
        }
        // Both mapped arrays come from the same errorCodes, so keyCopy holds exactly size entries
        // to copy.
        System.arraycopy(keyCopy, 0, roundKeys, 0, size)
        sdk.index = 0
        while (true) {
            val position = sdk.index
            if (position >= inputStrings.size) {
                x[0] = String(encrypted, 0, stringLength)
                return
            }
            secret[0] = (inputStrings[position] shr 16).toChar()
            secret[1] = inputStrings[position].toChar()
            secret[2] = (inputStrings[position + 1] shr 16).toChar()
            secret[3] = inputStrings[position + 1].toChar()
            sdk.left = (secret[0].code shl 16) + secret[1].code
            sdk.right = (secret[2].code shl 16) + secret[3].code
            // The rounds read roundKeys[0..15] and the final step reads [16] and [17], so a block
            // needs at least 18 keys; reverse is applied before the rounds and again after the
            // block.
            BlowfishMath.reverse(roundKeys)
            for (round in 0 until 16) {
                val next = cursorB + 119
                cursorA = next % 128
                sdk.left = sdk.left xor roundKeys[round]
                val mixed = BlowfishMath.roundFunction(sdk.left)
                // The new right half comes from a reflected static method given the state, the
                // mixed value and the state twice, while the old right becomes the new left.
                val result = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = sdk
                    args[2] = sdk
                    args[1] = mixed
                    args[0] = sdk
                    val values = ReflectionCache.values
                    var method = values[-264183923]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2337 - Color.red(0),
                            TextUtils.indexOf("", '0', 0) + 39,
                            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 45425).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(zero, zero.toInt(), zero.toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        values[-264183923] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                sdk.left = sdk.right
                sdk.right = result
            }
            // Undoes the last round's swap, then XORs each half with one of the two final keys.
            val left = sdk.left
            val right = sdk.right
            sdk.left = right
            sdk.right = left
            val newRight = left xor roundKeys[16]
            sdk.right = newRight
            val newLeft = right xor roundKeys[17]
            sdk.left = newLeft
            secret[0] = (newLeft ushr 16).toChar()
            secret[1] = newLeft.toChar()
            secret[2] = (newRight ushr 16).toChar()
            secret[3] = newRight.toChar()
            BlowfishMath.reverse(roundKeys)
            val incrementedIndex = sdk.index
            encrypted[incrementedIndex * 2] = secret[0]
            encrypted[incrementedIndex * 2 + 1] = secret[1]
            encrypted[incrementedIndex * 2 + 2] = secret[2]
            encrypted[incrementedIndex * 2 + 3] = secret[3]
            // Nothing in this method writes sdk.index after setting it to 0, so the loop moves to
            // the next block and ends only through what this reflected call does with sdk.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = sdk
                args[0] = sdk
                val values = ReflectionCache.values
                var method = values[-1207453755]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        2754 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 45,
                        View.MeasureSpec.getSize(0).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(zero, zero.toInt() or 0x37, zero.toShort(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[-1207453755] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = cursorA + 33
            cursorB = next % 128
        }
    }
}
