/*
 * Supplies the SessionService registered with the ServiceLocator as a no-argument function, for
 * use as a lazy initializer. invoke calls loadEndpoint, which casts the resolved service or throws
 * NotImplementedError: the service's simple name plus text from buildString. buildString runs a
 * 16-round Feistel cipher over pairs of ints, keyed by keyTable entries that first pass through a
 * reflected method; decodeName builds the reflected methods' names from encodedBytes. Each
 * reflected method is cached in ReflectionCache.values under a fixed integer key, so it is looked
 * up once. init fills the tables first, and every counter step wraps mod 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Initializer for the lazy [SessionService] of [SessionClient]; resolves it from the [ServiceLocator].
 */
internal object SessionServiceProvider : Lambda<SessionService>(0), () -> SessionService {
    /**
     * Bytes that decodeName adds to its running value, one for each name char after the first;
     * initTables sets it.
     */
    private var encodedBytes: ByteArray? = null
    private var tableSalt: Int = 0
    /**
     * Raw key entries, each run through a reflected int-to-int method before use. The rounds need
     * at least 18 keys: keys[0] to keys[15] for the rounds, and keys[16] and keys[17] for the
     * final step.
     */
    private var keyTable: IntArray? = null

    /**
     * Stepped by invoke and loadEndpoint; each value stays in 0..127.
     */
    private var flagA = 0
    private var flagB = 1

    /**
     * Stepped by buildString while it prepares keys and runs rounds; each value stays in 0..127.
     */
    private var scratchA = 0
    private var scratchB = 1

    /**
     * The tables are filled before any other member runs, and the counters start at 0 and 1.
     */
    init {
        initTables()
        scratchA = 0
        scratchB = 1
        flagA = 0
        flagB = 1
        initKeyTable()
        val counter = flagB + 121
        flagA = counter % 128
        val parity = counter % 2
    }

    private fun initKeyTable() {
        keyTable = intArrayOf()
    }

    /**
     * Decodes [length] characters from pairs of 32-bit blocks of [input] with a 16-round
     * Feistel cipher keyed by [keyTable] and stores the text in `out[0]`.
     */
    private fun buildString(input: IntArray, length: Int, out: Array<Any?>) {
        val state = UnicoSecuritySDK12()
        val block = CharArray(4)
        val chars = CharArray(input.size * 2)
        // First pass over keyTable: each entry goes through the reflected method, and the results
        // replace table. Only their count is used afterwards, to size keys.
        var table = keyTable
        if (table != null) {
            val counter = scratchB + 117
            scratchA = counter % 128
            val tableSize = table.size
            val decoded = IntArray(tableSize)
            var index = if (counter % 2 != 0) 1 else 0
            while (index < tableSize) {
                val step = scratchA + 49
                scratchB = step % 128
                val parity = step % 2
                val entry = table[index]
                val value = try {
                    val args = arrayOf<Any?>(entry)
                    val values = ReflectionCache.values
                    // The method is looked up once and cached under -414434691. Both passes use
                    // this key, so whichever pass runs first supplies the method to the other.
                    var method: Any? = values[-414434691]
                    if (method == null) {
                        val target = ReflectionCache.loadClass(
                            2211 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 35,
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 6493).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val names = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toInt(), b1.toShort(), names)
                        // getMethod finds only public methods, and invoke with a null receiver
                        // needs a static one taking a single int.
                        method = target.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        values[-414434691] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps the target's exceptions in InvocationTargetException;
                    // rethrowing the cause passes the original exception to the caller.
                    throw e.cause ?: e
                }
                decoded[index] = value
                index++
            }
            table = decoded
        }
        val size = table!!.size
        val keys = IntArray(size)
        // Second pass over keyTable: the same reflected method turns its entries into the values
        // that are copied into keys.
        var source = keyTable
        if (source != null) {
            val counter = scratchA + 55
            scratchB = counter % 128
            val sourceSize = source.size
            val decoded = IntArray(sourceSize)
            var index = if (counter % 2 == 0) 1 else 0
            while (index < sourceSize) {
                val step = scratchA + 101
                scratchB = step % 128
                if (step % 2 == 0) {
                    val entry = source[index]
                    val value = try {
                        val args = arrayOf<Any?>(entry)
                        val values = ReflectionCache.values
                        var method: Any? = values[-414434691]
                        if (method == null) {
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val target = ReflectionCache.loadClass(
                                (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 2211,
                                android.os.Process.getGidForName("") + 36,
                                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 6493).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val names = arrayOfNulls<Any>(1)
                            decodeName(b, b1.toInt(), b1.toShort(), names)
                            method = target.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index = index shr 1
                } else {
                    val entry = source[index]
                    val value = try {
                        val args = arrayOf<Any?>(entry)
                        val values = ReflectionCache.values
                        var method: Any? = values[-414434691]
                        if (method == null) {
                            val target = ReflectionCache.loadClass(
                                2211 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                35 - View.getDefaultSize(0, 0),
                                (6493 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val names = arrayOfNulls<Any>(1)
                            decodeName(b, b1.toInt(), b1.toShort(), names)
                            method = target.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index++
                }
            }
            source = decoded
        }
        // Copies as many entries as the first pass produced; both passes read keyTable, so the two
        // sizes agree.
        System.arraycopy(source, 0, keys, 0, size)
        state.index = 0
        // state.index counts ints, and each step reads input[index] and input[index + 1], so input
        // must have an even length.
        while (state.index < input.size) {
            var position = state.index
            block[0] = (input[position] shr 16).toChar()
            block[1] = input[position].toChar()
            block[2] = (input[position + 1] shr 16).toChar()
            position++
            block[3] = input[position].toChar()
            // Each int is split into its high and low 16 bits and rejoined, so left equals
            // input[index] and right equals input[index + 1]; for example, 0x12345678 becomes
            // chars 0x1234 and 0x5678 and then 0x12345678 again.
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // keys goes through this call before the rounds and again after the block's chars are
            // built.
            UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(keys)
            var round = 0
            while (round < 16) {
                val step = scratchB + 105
                scratchA = step % 128
                if (step % 2 != 0) {
                    // A round XORs left with keys[round] and passes it through onErrorAcessoBio. A
                    // reflected method cached under -264183923 turns that into the new right, and
                    // the old right becomes left.
                    state.left = state.left xor keys[round]
                    val mixed = UnicoSecuritySDK12.onErrorAcessoBio(state.left)
                    val result = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        val values = ReflectionCache.values
                        var method: Any? = values[-264183923]
                        if (method == null) {
                            val classId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2337
                            val nameLength = (ViewConfiguration.getTouchSlop() shr 8) + 38
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val target = ReflectionCache.loadClass(
                                classId,
                                nameLength,
                                (45426 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val names = arrayOfNulls<Any>(1)
                            decodeName(b, b1.toInt(), (b1.toInt() or 0x39).toByte().toShort(), names)
                            method = target.getMethod(
                                names[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            values[-264183923] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                    round += 125
                } else {
                    state.left = state.left xor keys[round]
                    val mixed = UnicoSecuritySDK12.onErrorAcessoBio(state.left)
                    val result = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        val values = ReflectionCache.values
                        var method: Any? = values[-264183923]
                        if (method == null) {
                            val target = ReflectionCache.loadClass(
                                2337 - TextUtils.indexOf("", ""),
                                38 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                (TextUtils.indexOf("", '0', 0, 0) + 45426).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val names = arrayOfNulls<Any>(1)
                            decodeName(b, b1.toInt(), (b1.toInt() or 0x39).toByte().toShort(), names)
                            method = target.getMethod(
                                names[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            values[-264183923] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                    round++
                }
            }
            // After the rounds the halves are swapped back and whitened: the new right is the old
            // left XOR keys[16], and the new left is the old right XOR keys[17].
            val previousLeft = state.left
            state.left = state.right
            val swappedLeft = state.left
            state.right = previousLeft
            val right = previousLeft xor keys[16]
            state.right = right
            val left = swappedLeft xor keys[17]
            state.left = left
            // Each half yields two chars, high 16 bits first.
            block[0] = (left ushr 16).toChar()
            block[1] = left.toChar()
            block[2] = (right ushr 16).toChar()
            block[3] = right.toChar()
            UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(keys)
            // state.index counts ints, so doubling it gives the char position: a block starting at
            // int 2 fills chars 4 to 7.
            val offset = state.index
            chars[offset * 2] = block[0]
            chars[offset * 2 + 1] = block[1]
            chars[offset * 2 + 2] = block[2]
            chars[offset * 2 + 3] = block[3]
            // The reflected method cached under -1207453755 receives the state twice. It is what
            // moves state.index on, because nothing else in the loop changes it.
            try {
                val args = arrayOf<Any?>(state, state)
                val values = ReflectionCache.values
                var method: Any? = values[-1207453755]
                if (method == null) {
                    val target = ReflectionCache.loadClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 2754,
                        45 - Color.argb(0, 0, 0, 0),
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1: Byte = b
                    val names = arrayOfNulls<Any>(1)
                    decodeName(b, b1.toInt(), (b1 + 2).toByte().toShort(), names)
                    method = target.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    values[-1207453755] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // chars holds two chars per input int; a length above that makes the String constructor
        // throw IndexOutOfBoundsException.
        out[0] = String(chars, 0, length)
    }

    /**
     * Steps flagA before loadEndpoint and flagB after it; a returned service is loadEndpoint's
     * own, unchanged.
     */
    override fun invoke(): SessionService {
        val counter = flagB + 29
        flagA = counter % 128
        val parity = counter % 2
        val load = loadEndpoint()
        val next = flagA + 83
        flagB = next % 128
        if (next % 2 != 0) {
            return load
        }
        throw NullPointerException()
    }

    fun loadEndpoint(): SessionService {
        val counter = flagB + 59
        flagA = counter % 128
        if (counter % 2 == 0) {
            // On this path the locator is asked for SessionService, and a registered instance is
            // cast and returned.
            val factory = ServiceLocator.resolve(SessionService::class)
            if (factory != null) {
                val next = flagB + 27
                flagA = next % 128
                val parity = next % 2
                if (factory != null) {
                    return factory as SessionService
                }
                val obj = arrayOfNulls<Any>(1)
                buildString(intArrayOf(), 97 - TextUtils.lastIndexOf("", '0'), obj)
                throw NullPointerException((obj[0] as String).intern())
            }
            // No service is registered, so the error names the missing type and appends text from
            // buildString; intern lets equal messages share one String instance.
            val simpleName = SessionService::class.simpleName
            val complexToFloat = TypedValue.complexToFloat(0)
            val length = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 28
            val obj = arrayOfNulls<Any>(1)
            buildString(intArrayOf(), length, obj)
            throw NotImplementedError(simpleName + (obj[0] as String).intern())
        }
        ServiceLocator.resolve(SessionService::class)
        throw NullPointerException()
    }

    /** Builds a method name from [encodedBytes] into `arr[0]`. */
    private fun decodeName(b: Byte, b2: Int, s: Short, arr: Array<Any?>) {
        // The name has b * 4 + 1 chars. The first is s + 65, and each later char adds the next
        // encodedBytes entry, read from offset 4 - b2 * 2. With b = 1, for example, the name has
        // five chars and reads four bytes.
        var i2 = 4 - b2 * 2
        val size = b * 4 + 1
        var b3 = s + 65
        val source = encodedBytes
        val decoded = ByteArray(size)
        var i = -1
        val last = size - 1
        // With no byte table, the start value becomes last plus the old offset. A one-char name
        // still returns before any read; a longer name throws NullPointerException at source!!.
        if (source == null) {
            val start = i2
            i2++
            b3 = last + start
        }
        while (true) {
            i++
            decoded[i] = b3.toByte()
            if (i == last) {
                // The String(byte[], hibyte) constructor puts each byte in the low 8 bits of a
                // char under the given high byte, here 0, so byte -1 gives char 255.
                arr[0] = java.lang.String(decoded, 0).toString()
                return
            }
            val next = source!![i2]
            i2++
            b3 += next
        }
    }

    /**
     * Fills encodedBytes and tableSalt; init calls this first, so decodeName has its table before
     * any lookup.
     */
    private fun initTables() {
        encodedBytes = byteArrayOf()
        tableSalt = 66
    }

}
