/*
 * Supplies setAccessibilityPaneTitle values as a zero-argument function object: invoke calls
 * create, which wraps a setOnCreateContextMenuListener from ServiceLocator in
 * removeOnLayoutChangeListener when one is registered. When none is registered, create decodes a
 * message string and throws NotImplementedError. Decoding reads keys stored XOR-masked with MASK,
 * calls static helpers found by reflection and cached by integer slot in ReflectionCache.values,
 * and builds each character from the previous one. The round/state counters are shared mutable
 * fields; decode reads decodeRound's parity to pick the byte or short source, so call order
 * affects decoding.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object DecodingProvider : () -> setAccessibilityPaneTitle {
    /**
     * Every stored key and encoded element is XORed with this mask before use, and XORing twice
     * restores the original value.
     */
    private const val MASK = -0x40E70C3738CCDDA6L

    /**
     * Read only by decodeName, which walks it by index to form each byte after the first.
     */
    private var decodeTable: ByteArray? = null
    private var decodeTableSeed = 0
    private var charKey = 0
    private var indexKey = 0
    private var builderKey = 0
    /**
     * A null value makes decode read from encodedShorts instead; initKeys sets an empty array.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedShorts: ShortArray? = null
    private var decodeState = 0
    private var decodeRound = 0
    private var invokeRound = 0
    private var invokeState = 0

    /**
     * initTable must run before initKeys and any decode. With invokeRound 0, next is 115, which is
     * odd, so no exception is thrown and invokeState becomes 115.
     */
    init {
        initTable()
        decodeState = 0
        decodeRound = 1
        invokeRound = 0
        invokeState = 1
        initKeys()
        val next = invokeRound + 115
        invokeState = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Rebuilds an encoded string; the helper methods are looked up reflectively and cached in ReflectionCache.values
    private fun decode(key: Byte, offset: Short, builderSeed: Int, start: Int, lengthSeed: Int, out: Array<Any?>) {
        // Acts as a mutable holder shared with the reflective helper: the read cursor, the loop
        // index and the current and previous characters all live in its fields.
        val result = DeviceInfoResult()
        val builder = StringBuilder()
        val position = charKey
        // The decoded length comes from a reflective static (int, int) helper called with
        // lengthSeed and charKey; a result of -1 means the length must instead be read from the
        // encoded data.
        var count: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = position
            args[0] = lengthSeed
            val values = ReflectionCache.values
            // Slot 210189728 is also used below, so whichever call loads the method first fills
            // the cache for both.
            var method = values[210189728]
            if (method == null) {
                val first = (Process.myPid() shr 22) + 103
                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val loaded = ReflectionCache.loadClass(
                    first,
                    (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 37,
                    View.MeasureSpec.getMode(0).toChar()
                ) as Class<*>
                method = loaded.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                values[210189728] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Reflection wraps the helper's exception in InvocationTargetException; rethrowing its
            // cause lets callers see the helper's own exception.
            throw e.cause ?: e
        }

        val useBytes: Int
        // Only the -1 sentinel selects the encoded-data path; any other value is used directly as
        // the character count.
        if (count == -1) {
            val next = decodeRound + 89
            decodeState = next % 128
            useBytes = 1
        } else {
            val next = decodeState + 7
            decodeRound = next % 128
            useBytes = 0
        }

        // Each element of encodedBytes is passed through a one-int reflective helper, but the
        // result only replaces the local bytes, and the length below is still read from
        // encodedBytes.
        if (useBytes != 0) {
            var bytes = encodedBytes
            if (bytes != null) {
                val size = bytes.size
                val decoded = ByteArray(size)
                for (index in 0 until size) {
                    val value = bytes[index]
                    decoded[index] = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val values = ReflectionCache.values
                        var method = values[-1125455567]
                        if (method == null) {
                            val first = 1819 - (Process.myPid() shr 22)
                            val second = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 33
                            val minVolume = AudioTrack.getMinVolume()
                            val loaded = ReflectionCache.loadClass(
                                first,
                                second,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), zero.toShort(), zero.toShort(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values[-1125455567] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                bytes = decoded
            }
            if (bytes != null) {
                val source = encodedBytes!!
                val index: Int = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = indexKey
                    args[0] = start
                    val values = ReflectionCache.values
                    var method = values[210189728]
                    if (method == null) {
                        val loaded = ReflectionCache.loadClass(
                            103 - Color.green(0),
                            38 - Color.alpha(0),
                            (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        method = loaded.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values[210189728] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The length is the unmasked stored element plus the unmasked charKey, truncated
                // to a byte, so it lies in -128..127.
                count = ((source[index].toLong() xor MASK).toInt().toByte() +
                        (charKey.toLong() xor MASK).toInt()).toByte().toInt()
            } else {
                // The short path indexes at start plus the unmasked indexKey and truncates to a
                // short instead of a byte.
                count = ((encodedShorts!![start + (indexKey.toLong() xor MASK).toInt()].toLong() xor MASK)
                    .toInt().toShort() + (charKey.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }

        // A count of zero or below skips all decoding, so out[0] receives an empty string.
        if (count > 0) {
            var round = decodeRound
            val next = round + 1
            decodeState = next % 128
            // The read cursor starts near the end and moves backwards. For example start 10, count
            // 5 and an unmasked indexKey of 0 give 13, or 14 on the byte path where extra is 1.
            val startPosition = start + count - 2 + (indexKey.toLong() xor MASK).toInt()
            val extra: Int
            if (useBytes == 0) {
                extra = 0
            } else {
                round += 5
                decodeState = round % 128
                extra = 1
            }
            result.AcessoBioListener = startPosition + extra

            // The four-argument helper gets the holder, builderSeed, builderKey and builder. It
            // sets the first character, which is appended to the builder it returns, and only
            // builder is written to out[0].
            val appended = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = builderKey
                args[1] = builderSeed
                args[0] = result
                val values = ReflectionCache.values
                var method = values[1462324301]
                if (method == null) {
                    val first = 2855 - TextUtils.indexOf("", '0', 0)
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val loaded = ReflectionCache.loadClass(
                        first,
                        38 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                        (63891 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero.toInt(), zero.toShort(), (zero + 1).toShort(), nameOut)
                    val name = nameOut[0] as String
                    method = loaded.getMethod(
                        name,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    values[1462324301] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(result.onSystemChangedTypeCameraTimeoutFaceInference)
            // The previous character is kept because each later character is an offset from it.
            result.onSystemClosedCameraTimeoutSession = result.onSystemChangedTypeCameraTimeoutFaceInference

            // This masked copy is local only, and the loop below reads encodedBytes and
            // encodedShorts directly.
            var bytes = encodedBytes
            if (bytes != null) {
                val size = bytes.size
                val decoded = ByteArray(size)
                for (index in 0 until size) {
                    val step = decodeRound + 29
                    decodeState = step % 128
                    decoded[index] = (bytes[index].toLong() xor MASK).toInt().toByte()
                }
                bytes = decoded
            }

            var charIndex: Int
            val fromBytes: Int
            if (bytes != null) {
                val step = decodeRound + 9
                decodeState = step % 128
                // The source depends on the parity of decodeRound + 9: an even step reads bytes,
                // and an odd step or null bytes reads shorts.
                if (step % 2 == 0) {
                    charIndex = 1
                    fromBytes = 1
                } else {
                    charIndex = 1
                    fromBytes = 0
                }
            } else {
                charIndex = 1
                fromBytes = 0
            }

            // The loop index runs from 1 to count - 1, so a count of 5 adds four characters after
            // the first.
            while (true) {
                result.onErrorAcessoBio = charIndex
                if (result.onErrorAcessoBio >= count) {
                    break
                }
                if (fromBytes != 0) {
                    // AcessoBioListener is post-decremented, so the encoded elements are consumed
                    // from the cursor towards lower indexes.
                    val value = (encodedBytes!![result.AcessoBioListener--].toLong() xor MASK).toInt().toByte()
                    // Each character is the previous code plus ((element + offset) xor key). For
                    // example previous 100, element 3, offset 2 and key 1 give (5 xor 1) = 4, so
                    // the code is 104.
                    result.onSystemChangedTypeCameraTimeoutFaceInference =
                        (result.onSystemClosedCameraTimeoutSession.code +
                                ((value + offset).toByte().toInt() xor key.toInt())).toChar()
                } else {
                    val value = (encodedShorts!![result.AcessoBioListener--].toLong() xor MASK).toInt().toShort()
                    result.onSystemChangedTypeCameraTimeoutFaceInference =
                        (result.onSystemClosedCameraTimeoutSession.code +
                                ((value + offset).toShort().toInt() xor key.toInt())).toChar()
                }
                builder.append(result.onSystemChangedTypeCameraTimeoutFaceInference)
                result.onSystemClosedCameraTimeoutSession = result.onSystemChangedTypeCameraTimeoutFaceInference
                charIndex = result.onErrorAcessoBio + 1
            }
        }
        // The single-slot array serves as the method's return channel.
        out[0] = builder.toString()
    }

    /**
     * The keys are stored in masked form and are only meaningful after XOR with MASK at their
     * point of use.
     */
    internal fun initKeys() {
        indexKey = 1726409991
        charKey = -952950201
        builderKey = -2104616600
        encodedBytes = byteArrayOf()
    }

    /**
     * Prefers a registered setOnCreateContextMenuListener, so callers succeed only when the
     * locator already holds one.
     */
    fun create(): setAccessibilityPaneTitle {
        val resolved = ServiceLocator.resolve(setOnCreateContextMenuListener::class)
        if (resolved != null) {
            val listener = resolved as setOnCreateContextMenuListener
            return removeOnLayoutChangeListener(listener)
        }
        val simpleName = setOnCreateContextMenuListener::class.simpleName
        val key = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte()
        val offset = ((ViewConfiguration.getTapTimeout() shr 16) + 113).toShort()
        val builderSeed = (Process.myTid() shr 22) - 1170029330
        val start = (Process.myTid() shr 22) + 1579823370
        val lengthSeed = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 30
        val out = arrayOfNulls<Any>(1)
        decode(key, offset, builderSeed, start, lengthSeed, out)
        // The message is the listener class's simple name followed by the decoded text, interned.
        val message = simpleName + (out[0] as String).intern()
        // With no listener registered, every invocation ends in this NotImplementedError.
        throw NotImplementedError(message)
    }

    /**
     * The counters are updated before and after create; if create throws, invokeRound is not
     * updated.
     */
    override fun invoke(): setAccessibilityPaneTitle {
        val before = invokeRound + 87
        invokeState = before % 128
        val title = create()
        val after = invokeState + 89
        invokeRound = after % 128
        return title
    }

    // Builds a short method name from the decode table
    private fun decodeName(length: Int, offset: Short, seed: Short, out: Array<Any?>) {
        // The table cursor starts at 4 - offset * 2, and each byte after the first subtracts the
        // next table byte from the running value.
        var tableIndex = 4 - offset * 2
        var value = seed * 3 + 66
        val table = decodeTable
        // A length of 0 gives size 1, so the loop writes one byte from seed * 3 + 66 and returns
        // without indexing the table, which is how both callers use it.
        val size = length * 2 + 1
        val chars = ByteArray(size)
        val last = size - 1
        var position: Int
        // With no table, the first value becomes last minus the starting cursor, and the cursor
        // moves forward one step.
        if (table == null) {
            val previous = tableIndex
            position = 0
            tableIndex++
            value = last + -previous
        } else {
            position = 0
        }
        while (true) {
            chars[position] = value.toByte()
            if (position == last) {
                // each byte becomes one char in the range 0..255
                out[0] = String(chars, Charsets.ISO_8859_1)
                return
            }
            position++
            val delta = table!![tableIndex]
            tableIndex++
            value += -delta
        }
    }

    /**
     * It must run before decodeName is called with a length above 0, since decodeName reads
     * decodeTable from there on.
     */
    internal fun initTable() {
        decodeTable = byteArrayOf()
        decodeTableSeed = 110
    }
}
