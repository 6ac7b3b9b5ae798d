/*
 * Supplies a ComponentProvider as a zero-argument function. It looks up a RegisteredComponent
 * through ServiceLocator and wraps it; when none is registered it throws NotImplementedError,
 * whose message is the type's simple name plus text built by decodeString. decodeString turns an
 * int array into characters in two-int blocks through rounds that XOR in round keys taken from
 * intTable, calling helper methods found by reflection and cached in ReflectionCache.values under
 * fixed int keys. decodeBytes builds the names of those reflected methods from byteTable. The
 * counters and both tables are object state shared by every method, and init fills the tables
 * before any call can reach the decoders.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Singleton Lambda of arity 0, so it can be passed wherever a () -> ComponentProvider factory is
 * expected; invoke reaches getPopupNotificationView on both branches.
 */
internal object WallpaperLambda : Lambda<ComponentProvider>(0), () -> ComponentProvider {
    /**
     * Byte source walked by decodeBytes, one entry per output byte after the first.
     */
    private var byteTable: ByteArray? = null
    private var tableKey = 0
    /**
     * Int source that decodeString maps entry by entry through a reflected int-to-int method to
     * get its round keys.
     */
    private var intTable: IntArray? = null
    /**
     * Counters kept modulo 128, so they stay in 0..127; their parity picks branches in invoke and
     * decodeString.
     */
    private var slotA = 0
    private var slotB = 1
    private var counterA = 0
    private var counterC = 1

    init {
        initByteTable()
        slotA = 0
        slotB = 1
        counterA = 0
        counterC = 1
        initIntTable()
        // With counterA at 0, step is 63 and counterC becomes 63.
        val step = counterA + 63
        counterC = step % 128
    }

    fun initByteTable() {
        byteTable = byteArrayOf()
        tableKey = 132
    }

    fun initIntTable() {
        intTable = intArrayOf()
    }

    /**
     * With counterA at 0 (it is only ever set to 0), step is 103, which is odd, so the first
     * branch runs and returns the provider.
     */
    override fun invoke(): ComponentProvider {
        val step = counterA + 103
        counterC = step % 128
        if (step % 2 != 0) {
            val provider = getPopupNotificationView()
            val next = counterA + 49
            counterC = next % 128
            return provider
        }
        getPopupNotificationView()
        try {
            throw NullPointerException()
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Returns a wrapper around the registered component; on a null lookup it builds a message and
     * throws, so this method returns a provider or throws.
     */
    fun getPopupNotificationView(): ComponentProvider {
        val component = ServiceLocator.get(RegisteredComponent::class)
        if (component != null) {
            return RegisteredComponentProvider(component as RegisteredComponent)
        }
        val simpleName = RegisteredComponent::class.simpleName
        // convertQuartSecToDecDegrees(0) gives 0.0, so the sign term is 0 and length comes out as
        // 28.
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val length = 28 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val out = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), length, out)
        // intern returns the pooled instance of the decoded text before it is appended to the
        // simple name.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Decrypts [key] block by block with a 16-round Feistel cipher and stores
     * the first [length] characters in `out[0]`.
     */
    private fun decodeString(key: IntArray, length: Int, out: Array<Any?>) {
        // ar carries the two block halves and the block index that the outer loop tests, and is
        // passed as an argument to the reflected helpers.
        val ar = UnicoSecuritySDK12()
        val puffer = CharArray(4)
        // Two chars per input int, so buffer can hold each 16-bit half of every int in key.
        val buffer = CharArray(key.size * 2)
        var table = intTable
        if (table != null) {
            val size = table.size
            val converted = IntArray(size)
            for (index in 0 until size) {
                val entry = table[index]
                val result: Int
                try {
                    val values = ReflectionCache.values
                    // The Method is resolved once and cached under this key; later conversions
                    // reuse it without another reflective lookup.
                    var method = values[-414434691]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = ReflectionCache.loadClass(
                            Color.argb(0, 0, 0, 0) + 2211,
                            36 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            (Color.red(0) + 6493).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[-414434691] = method
                    }
                    result = (method as Method).invoke(null, entry) as Int
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException from Method.invoke, so callers see the
                    // exception the target method threw.
                    throw e.cause ?: e
                }
                converted[index] = result
            }
            table = converted
        }
        // The non-null assertion throws NullPointerException if intTable was null.
        val keyCount = table!!.size
        val keys = IntArray(keyCount)
        // intTable is converted a second time into source, and its first keyCount entries become
        // keys.
        var source = intTable
        if (source != null) {
            val size = source.size
            val converted = IntArray(size)
            for (index in 0 until size) {
                val entry = source[index]
                val result: Int
                try {
                    val values = ReflectionCache.values
                    var method = values[-414434691]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val cls = ReflectionCache.loadClass(
                            View.resolveSizeAndState(0, 0, 0) + 2211,
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 35,
                            ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 6494).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[-414434691] = method
                    }
                    result = (method as Method).invoke(null, entry) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                converted[index] = result
            }
            // On the first call, slotB is 1, so slotA becomes 6.
            val step = slotB + 5
            slotA = step % 128
            source = converted
        }
        System.arraycopy(source, 0, keys, 0, keyCount)
        ar.index = 0
        while (true) {
            val index = ar.index
            // The loop ends once index passes the last input int; only the first length chars of
            // buffer become the string.
            if (index >= key.size) {
                val decoded = java.lang.String(buffer, 0, length).toString()
                val step = slotB + 115
                slotA = step % 128
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                out[0] = decoded
                return
            }
            // Each int is split into its high and low 16-bit halves and then rejoined, so left
            // equals key[index] and right equals key[index + 1]; key must therefore have an int at
            // index + 1.
            puffer[0] = (key[index] shr 16).toChar()
            puffer[1] = key[index].toChar()
            puffer[2] = (key[index + 1] shr 16).toChar()
            puffer[3] = key[index + 1].toChar()
            ar.left = (puffer[0].code shl 16) + puffer[1].code
            ar.right = (puffer[2].code shl 16) + puffer[3].code
            UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(keys)
            var round = 0
            // With slotA at 6, step is 17, which is odd, so the single-step branch runs. Each
            // round sets slotA to slotA + 78 modulo 128, which keeps its parity, so the chosen
            // branch stays the same for the rest of this loop.
            while (round < 16) {
                val step = slotA + 11
                slotB = step % 128
                if (step % 2 == 0) {
                    // keys[round] is XORed into left and mapped by a helper; the reflected method
                    // then combines the result with ar to give the new right half, while the old
                    // right half becomes left.
                    ar.left = ar.left xor keys[round]
                    val mixed = UnicoSecuritySDK12.onErrorAcessoBio(ar.left)
                    val result: Int
                    try {
                        val values = ReflectionCache.values
                        var method = values[-264183923]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                2337 - (ViewConfiguration.getScrollBarSize() shr 8),
                                38 - Color.argb(0, 0, 0, 0),
                                ((ViewConfiguration.getTouchSlop() shr 8) + 45425).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0x39, name)
                            method = cls.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            values[-264183923] = method
                        }
                        // The helper takes ar in three argument slots and the mixed value as its
                        // int argument, and returns an int.
                        result = (method as Method).invoke(null, ar, mixed, ar, ar) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    ar.left = ar.right
                    ar.right = result
                    round += 7
                } else {
                    ar.left = ar.left xor keys[round]
                    val mixed = UnicoSecuritySDK12.onErrorAcessoBio(ar.left)
                    val result: Int
                    try {
                        val values = ReflectionCache.values
                        var method = values[-264183923]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                2336 - TextUtils.lastIndexOf("", '0', 0),
                                View.combineMeasuredStates(0, 0) + 38,
                                (45425 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0x39, name)
                            method = cls.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            values[-264183923] = method
                        }
                        result = (method as Method).invoke(null, ar, mixed, ar, ar) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    ar.left = ar.right
                    ar.right = result
                    round++
                }
                val next = slotB + 67
                slotA = next % 128
            }
            // Undo the last swap and apply the two output whitening keys.
            val oldLeft = ar.left
            val newLeft = ar.right
            ar.left = newLeft
            ar.right = oldLeft
            // keys[16] and keys[17] are read here, so keys must hold at least 18 entries.
            val right = oldLeft xor keys[16]
            ar.right = right
            val left = newLeft xor keys[17]
            ar.left = left
            // The two halves are split back into four chars for the output buffer.
            puffer[0] = (left ushr 16).toChar()
            puffer[1] = left.toChar()
            puffer[2] = (right ushr 16).toChar()
            puffer[3] = right.toChar()
            UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(keys)
            val position = ar.index
            // The write position is twice ar.index, which matches buffer's size of key.size * 2
            // chars.
            buffer[position * 2] = puffer[0]
            buffer[position * 2 + 1] = puffer[1]
            buffer[position * 2 + 2] = puffer[2]
            buffer[position * 2 + 3] = puffer[3]
            try {
                val values = ReflectionCache.values
                var method = values[-1207453755]
                if (method == null) {
                    val complexValue = TypedValue.complexToFloat(0)
                    val cls = ReflectionCache.loadClass(
                        2753 - TextUtils.indexOf("", '0', 0),
                        (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 45,
                        Color.red(0).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 2, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[-1207453755] = method
                }
                // Advances the cipher state to the next block.
                (method as Method).invoke(null, ar, ar)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /** Builds a string from a running difference over [byteTable], starting at [seed] + 65. */
    private fun decodeBytes(count: Short, offset: Int, seed: Short, out: Array<Any?>) {
        val table = byteTable
        // The first output byte is seed + 65 truncated to a byte, and each later byte is the
        // previous running value minus the next table entry.
        val first = seed + 65
        // The output length is count * 3 + 1; with count 0 only result[0] is written, and the
        // table branch returns at once.
        var value = count * 3 + 1
        // Reading starts at table index 4 - 2 * offset (4 for offset 0) and advances by one for
        // each output byte.
        var tableIndex = 4 - offset * 2
        val result = ByteArray(value)
        run decode@{
            var delta: Int
            var written: Int
            val size: Int
            if (table == null) {
                delta = first
                written = 0
                size = value
            } else {
                result[0] = first.toByte()
                written = 1
                if (written == value) {
                    return@decode
                }
                delta = table[tableIndex].toInt()
                size = value
                value = first
            }
            while (true) {
                tableIndex++
                value -= delta
                result[written++] = value.toByte()
                if (written == size) {
                    break
                }
                delta = table!![tableIndex].toInt()
            }
        }
        // The String(bytes, hibyte) constructor uses each byte as the low 8 bits of a char whose
        // high byte is 0.
        out[0] = java.lang.String(result, 0).toString()
    }
}
