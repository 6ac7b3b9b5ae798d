/*
 * Hands out the capture listener registered in ServiceLocator and, when none is registered, fails
 * with a message assembled at run time from internal tables. The init block fills the key tables
 * and then the offsets and seeds; decodeString and decodeName read this shared state. decodeString
 * resolves static helper methods by reflection once, caches them in ReflectionCache.values under
 * fixed integer keys, and uses them to get a length and the first character. It then builds the
 * remaining characters by walking a table backwards from a running character. Because the object
 * is a () -> CaptureListener, callers can invoke it directly instead of calling createListener.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Resolves the registered [DefaultCaptureListener] from the [ServiceLocator].
 */
internal object ListenerFactory : () -> CaptureListener {

    // Bit pattern 0xbf18f3c8c733225a, used to mask the encoded tables.
    private const val XOR_KEY = -0x40e70c3738ccdda6L

    /**
     * Mutable state shared by decodeString and decodeName, filled only from the init block, so it
     * is set before any decode runs.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0
    private var seedA: Int = 0
    private var offsetA: Int = 0
    private var offsetB: Int = 0
    private var dataBytes: ByteArray? = null
    private var dataShorts: ShortArray? = null

    /**
     * The keys are set before the values. This block runs once, on first access to the object.
     */
    init {
        initKeys()
        initValues()
    }

    /**
     * Decodes a string from the key tables into os[0]. The reflective helpers
     * are resolved once and cached in [ReflectionCache.values].
     */
    private fun decodeString(seedByte: Byte, seedShort: Short, offset: Int, baseIndex: Int, methodKey: Int, os: Array<Any?>) {
        // Carries the read index, count, current and previous character through the loop below,
        // and is handed to the reflective appender so it can set the first character.
        val result = DeviceInfoResult()
        val builder = StringBuilder()
        val offsetBValue = offsetB
        // The length comes from a reflective static (int, int) method called with methodKey and
        // offsetB. A result of -1 means the length must be read from the tables instead.
        var length: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = offsetBValue
            args[0] = methodKey
            val values = ReflectionCache.values
            // Cache lookup by a fixed integer key. On a miss the class and method are resolved and
            // stored, so later calls skip the reflective lookup.
            var method = values[210189728]
            if (method == null) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val cls = ReflectionCache.loadClass(
                    (ViewConfiguration.getTouchSlop() shr 8) + 103,
                    86 - AndroidCharacter.getMirror('0').code,
                    ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1).toChar()
                ) as Class<*>
                method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                values[210189728] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Rethrows the cause of a reflective call, so callers see the helper's own exception
            // rather than the wrapper.
            throw e.cause ?: e
        }
        val encoded = length == -1
        if (encoded) {
            var bytes = dataBytes
            if (bytes != null) {
                val size = bytes.size
                val copy = ByteArray(size)
                // Each byte goes through a reflective one-int helper into a fresh array. Only the
                // local reference is replaced; dataBytes is left unchanged.
                for (index in 0 until size) {
                    val value = try {
                        val args = arrayOf<Any?>(bytes[index].toInt())
                        val values = ReflectionCache.values
                        var method = values[-1125455567]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                Color.rgb(0, 0, 0) + 16779035,
                                32 - TextUtils.lastIndexOf("", '0', 0),
                                ExpandableListView.getPackedPositionGroup(0L).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeName(first, second.toShort(), (second - 1).toByte().toInt(), nameHolder)
                            method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            values[-1125455567] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[index] = value
                }
                bytes = copy
            }
            // bytes can be null here only when dataBytes was null, and in that case the short
            // table is used instead.
            if (bytes != null) {
                val rawBytes = dataBytes
                val offsetAValue = offsetA
                val index: Int = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = offsetAValue
                    args[0] = baseIndex
                    val values = ReflectionCache.values
                    var method = values[210189728]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
                        val cls = ReflectionCache.loadClass(
                            102 - TextUtils.indexOf("", '0', 0, 0),
                            37 - ImageFormat.getBitsPerPixel(0),
                            (if (complexToFraction > 0.0F) 1 else if (complexToFraction == 0.0F) 0 else -1).toChar()
                        ) as Class<*>
                        method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values[210189728] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Both terms are unmasked with XOR_KEY. toInt() keeps only the low 32 bits of the
                // 64-bit XOR, so the key's high half has no effect. The sum is cut to a byte, so a
                // total above 127 wraps negative and the decode is skipped.
                length = ((rawBytes!![index].toLong() xor XOR_KEY).toInt().toByte() +
                        (offsetB.toLong() xor XOR_KEY).toInt()).toByte().toInt()
            } else {
                length = ((dataShorts!![baseIndex + (offsetA.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort() +
                        (offsetB.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }
        // A length of zero or less skips decoding, so os[0] receives an empty string.
        if (length > 0) {
            // The starting read position. Reads then move downward through result.index--, and an
            // encoded length starts one slot higher.
            val effectiveIndex = baseIndex + length - 2 + (offsetA.toLong() xor XOR_KEY).toInt()
            result.index = effectiveIndex + if (encoded) 1 else 0
            val seedAValue = seedA
            // A reflective four-argument helper gets result, offset, seedA and builder. Its return
            // value is used as the StringBuilder, and it must leave the first character in
            // result.current.
            val appender: Any? = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = seedAValue
                args[1] = offset
                args[0] = result
                val values = ReflectionCache.values
                var method = values[1462324301]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        2856 - Color.red(0),
                        TextUtils.indexOf("", '0', 0, 0) + 39,
                        (63890 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeName(first, second.toShort(), second.toInt(), nameHolder)
                    val name = nameHolder[0] as String
                    method = cls.getMethod(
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
            (appender as StringBuilder).append(result.current)
            // Each character is derived from the one before it, so previous must be set before the
            // loop starts.
            result.previous = result.current
            var maskedBytes = dataBytes
            if (maskedBytes != null) {
                val size = maskedBytes.size
                val copy = ByteArray(size)
                for (index in 0 until size) {
                    copy[index] = (maskedBytes[index].toLong() xor XOR_KEY).toInt().toByte()
                }
                maskedBytes = copy
            }
            // The byte table is read when dataBytes is non-null and the short table otherwise.
            val useBytes = maskedBytes != null
            result.count = 1
            // Adds length - 1 more characters. Each is previous + ((table value + seedShort),
            // truncated, xor seedByte). Example: previous 'A' (65), with value + seedShort = 3 and
            // seedByte 0, gives 68, 'D'.
            while (result.count < length) {
                if (useBytes) {
                    val value = (dataBytes!![result.index--].toLong() xor XOR_KEY).toInt().toByte()
                    result.current = (result.previous.code + ((value + seedShort).toByte().toInt() xor seedByte.toInt())).toChar()
                } else {
                    val value = (dataShorts!![result.index--].toLong() xor XOR_KEY).toInt().toShort()
                    result.current = (result.previous.code + ((value + seedShort).toShort().toInt() xor seedByte.toInt())).toChar()
                }
                builder.append(result.current)
                result.previous = result.current
                result.count++
            }
        }
        // os[0] is written on every path that returns normally, including the empty result.
        os[0] = builder.toString()
    }

    /**
     * Sets the offsets and seeds that decodeString unmasks with XOR_KEY.
     */
    internal fun initValues() {
        offsetA = -539648432
        offsetB = -952950170
        seedA = 1262201536
        dataBytes = byteArrayOf()
    }

    /**
     * Returns the registered DefaultCaptureListener if ServiceLocator has one. Otherwise it
     * throws, so the method never creates a listener itself.
     */
    fun createListener(): CaptureListener {
        val findReference = ServiceLocator.resolve(DefaultCaptureListener::class)
        if (findReference != null) {
            return findReference as DefaultCaptureListener
        }
        val simpleName = DefaultCaptureListener::class.simpleName
        val holder = arrayOfNulls<Any>(1)
        decodeString(
            Gravity.getAbsoluteGravity(0, 0).toByte(),
            (Color.blue(0) - 81).toShort(),
            TextUtils.lastIndexOf("", '0', 0) + 1945597831,
            -417774499 + Color.argb(0, 0, 0, 0),
            -32 - TextUtils.getTrimmedLength(""),
            holder
        )
        // The message is the class's simple name followed by the decoded text. The decoded text is
        // interned before the two are joined.
        throw NotImplementedError(simpleName + (holder[0] as String).intern())
    }

    /**
     * Lets the object serve as a () -> CaptureListener by delegating to createListener.
     */
    override fun invoke(): CaptureListener {
        return createListener()
    }

    /**
     * Decodes a reflective method name into os[0].
     */
    private fun decodeName(lengthSeed: Byte, valueSeed: Short, indexSeed: Int, os: Array<Any?>) {
        // Builds size = 3*lengthSeed + 1 bytes. The first byte is 69 - 3*valueSeed, and each later
        // byte adds keyBytes[index] to the previous one, with index pre-incremented from 3 -
        // 2*indexSeed. Example: both callers pass lengthSeed 0, giving size 1; valueSeed 1 yields
        // the single byte 66 and valueSeed 0 yields 69, with no read from keyBytes.
        var index = 3 - indexSeed * 2
        val size = lengthSeed * 3 + 1
        var value = 69 - valueSeed * 3
        val source = keyBytes
        val out = ByteArray(size)
        val last = size - 1
        var position = 0
        // With no key table, the start value is shifted by the last position.
        if (source == null) {
            value = last + value
        }
        while (true) {
            index++
            out[position] = value.toByte()
            // The loop stops after writing the last position, so a one-byte name never reads the
            // key table.
            if (position == last) {
                // Each byte maps to the char with the same low 8 bits.
                os[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            position++
            value = source!![index] + value
        }
    }

    /**
     * Called from init before initValues.
     */
    private fun initKeys() {
        keyBytes = byteArrayOf()
        keySeed = 0xD5
    }
}
