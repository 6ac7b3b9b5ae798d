/*
 * Supplies the CaptureComponent through a Function0 singleton: invoke calls resolveComponent,
 * which asks ServiceLocator for the component and returns it, or throws NotImplementedError whose
 * message is built with decodeString. decodeString reads an integer from a method found by
 * reflection, then turns KEY-masked array entries into characters, each one added to the one
 * before. decodeChunk builds the method names used for some of those reflective lookups. Found
 * methods are stored in ReflectionCache.values under integer keys, so each lookup runs once. The
 * counter fields are rewritten on most calls, and several branches throw NullPointerException
 * depending on a sum's parity.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object StateLambda: Function0<Any> {
    /**
     * Source that decodeChunk reads from index genIndex onward, but only when it must build more
     * than one byte.
     */
    private var encodedBytes: ByteArray? = ByteArray(0)
    private var keySeed: Int = 190
    private var tempCounter: Int = 0
    private var keyCounter: Int = 1
    private var baseCounter: Int = 0
    private var startIndex: Int = 1
    private var dataBytes: ByteArray? = null
    /**
     * Mask for the key fields and array entries: every read xors with it, as in (indexKey xor
     * KEY).toInt().
     */
    private val KEY: Long = -0x40e70c3738ccdda6L
    private var offsetKey: Int = 0
    private var dataShorts: ShortArray? = null
    private var indexKey: Int = 0
    private var lengthKey: Int = 0

    /**
     * initKeys must run before any decoding, since it sets the masked keys and dataBytes; with
     * baseCounter 0 the sum here is 35, which is odd, so construction does not throw.
     */
    init {
        initKeys()
        val i = baseCounter + 35
        startIndex = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string and stores it in ai[0].
    private fun decodeString(i: Byte, j: Short, k: Int, l: Int, i1: Int, ai: Array<Any?>) {
        // Carries position, count and the current and previous characters between this method and
        // the reflectively called append step.
        val result = DeviceInfoResult()
        val builder = StringBuilder()
        val offset = offsetKey
        // Comes from a two-int method cached under 210189728; a result of -1 selects the branch
        // below, which takes the length from the data arrays instead.
        var length: Int = try {
            var method = ReflectionCache.values.get(210189728)
            if (method == null) {
                val uptimeMillis = SystemClock.uptimeMillis()
                val c = ReflectionCache.loadClass(
                    (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 102,
                    (android.os.Process.myPid() shr 22) + 38,
                    View.combineMeasuredStates(0, 0).toChar()
                ) as Class<*>
                method = c.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.values.put(210189728, method)
            }
            (method as Method).invoke(null, i1, offset) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps failures in InvocationTargetException, so rethrowing the cause
            // surfaces the called method's own exception.
            throw e.cause ?: e
        }

        val isEncoded = length == -1
        if (isEncoded) {
            val counter = tempCounter + 73
            keyCounter = counter % 128
            var bytes = dataBytes
            if (bytes != null) {
                val size = bytes.size
                val converted = ByteArray(size)
                // Maps each byte through a one-int method from the cache; only the local copy is
                // replaced, and dataBytes itself stays unchanged.
                for (idx in 0 until size) {
                    val step = keyCounter + 57
                    tempCounter = step % 128
                    val raw = bytes[idx]
                    val byteValue: Byte = try {
                        var method = ReflectionCache.values.get(-1125455567)
                        if (method == null) {
                            val c = ReflectionCache.loadClass(
                                1819 - TextUtils.indexOf("", ""),
                                33 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any?>(1)
                            // With a first argument of 0, decodeChunk builds a one-character name
                            // and never reads encodedBytes.
                            decodeChunk(first, second.toShort(), (second - 1).toByte(), name)
                            method = c.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.values.put(-1125455567, method)
                        }
                        (method as Method).invoke(null, raw.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[idx] = byteValue
                }
                bytes = converted
            }
            if (bytes != null) {
                val data = dataBytes
                val index = indexKey
                val position: Int = try {
                    // Shares its cache key with the first lookup, so whichever runs first stores
                    // the method for the other.
                    var method = ReflectionCache.values.get(210189728)
                    if (method == null) {
                        val c = ReflectionCache.loadClass(
                            103 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            38 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            TextUtils.indexOf("", "", 0).toChar()
                        ) as Class<*>
                        method = c.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.values.put(210189728, method)
                    }
                    (method as Method).invoke(null, k, index) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Unmasks the entry, narrows it to a byte and adds the unmasked offsetKey; the
                // final toByte wraps any sum above 127 into the negative range.
                length = ((data!![position].toLong() xor KEY).toInt().toByte()
                        + (offsetKey.toLong() xor KEY).toInt()).toByte().toInt()
            } else {
                // Short-array path, indexed by k shifted by the unmasked indexKey.
                length = ((dataShorts!![k + (indexKey.toLong() xor KEY).toInt()].toLong() xor KEY).toInt().toShort()
                        + (offsetKey.toLong() xor KEY).toInt()).toShort().toInt()
            }
        }

        // A length of 0 or less skips decoding, so ai[0] receives an empty string.
        if (length > 0) {
            // Start index for the backward walk in the loop below; the masked-length branch adds
            // one to it.
            result.position = k + length - 2 + (indexKey.toLong() xor KEY).toInt() + (if (isEncoded) 1 else 0)
            val lengthValue = lengthKey
            val appended: Any? = try {
                var method = ReflectionCache.values.get(1462324301)
                if (method == null) {
                    val c = ReflectionCache.loadClass(
                        Gravity.getAbsoluteGravity(0, 0) + 2856,
                        View.combineMeasuredStates(0, 0) + 38,
                        (63891 - View.combineMeasuredStates(0, 0)).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any?>(1)
                    decodeChunk(first, second.toShort(), (-second).toByte(), name)
                    method = c.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ReflectionCache.values.put(1462324301, method)
                }
                (method as Method).invoke(null, result, l, lengthValue, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(result.currentChar)
            result.previousChar = result.currentChar

            var bytes = dataBytes
            if (bytes != null) {
                val size = bytes.size
                val converted = ByteArray(size)
                for (idx in 0 until size) {
                    converted[idx] = (bytes[idx].toLong() xor KEY).toInt().toByte()
                }
                val step = keyCounter + 19
                tempCounter = step % 128
                bytes = converted
            }
            val hasBytes = bytes != null

            result.count = 1
            // count starts at 1 because one character is already appended, so length - 1 more
            // follow. Each one is the previous code plus ((unmasked entry + j), narrowed, xor i);
            // for example, a previous code of 100 and a term of 5 give 105.
            while (result.count < length) {
                if (hasBytes) {
                    // Reads the entry and then moves position back by one.
                    val raw = (dataBytes!![result.position--].toLong() xor KEY).toInt().toByte()
                    result.currentChar = (result.previousChar.code
                            + ((raw + j).toByte().toInt() xor i.toInt())).toChar()
                } else {
                    val raw = (dataShorts!![result.position--].toLong() xor KEY).toInt().toShort()
                    result.currentChar = (result.previousChar.code
                            + ((raw + j).toShort().toInt() xor i.toInt())).toChar()
                }
                builder.append(result.currentChar)
                result.previousChar = result.currentChar
                result.count++
            }
        }

        ai[0] = builder.toString()
    }

    /**
     * Builds 1 - 3 * baseIndex bytes, so a baseIndex of 0 gives a single byte. The first byte is
     * keyIndex * 3 + 66, plus genIndex when encodedBytes is null, and each later byte adds the
     * next source byte. ISO_8859_1 maps each byte to exactly one character.
     */
    private fun decodeChunk(baseIndex: Byte, keyIndex: Short, prevByteRaw: Byte, result: Array<Any?>) {
        var genIndex = prevByteRaw + 4
        var prevByte = keyIndex * 3 + 66
        val size = 1 - baseIndex * 3
        val source = encodedBytes
        val newBytes = ByteArray(size)
        val lastIndex = size - 1
        var newByteIndex = 0
        if (source == null) {
            prevByte += genIndex
        }
        while (true) {
            genIndex++
            newBytes[newByteIndex] = prevByte.toByte()
            if (newByteIndex == lastIndex) {
                result[0] = String(newBytes, Charsets.ISO_8859_1)
                return
            }
            val newByteValue = source!![genIndex]
            newByteIndex++
            prevByte = newByteValue + prevByte
        }
    }

    /**
     * These values are stored masked and xored with KEY at each use.
     */
    private fun initKeys() {
        indexKey = 2010804007
        offsetKey = -952950170
        lengthKey = -1213380898
        dataBytes = ByteArray(0)
    }

    /**
     * With baseCounter 0, the sums 53 and 23 are both odd, so the resolved component is returned;
     * an even first sum resolves and then throws NullPointerException.
     */
    override fun invoke(): Any {
        val i = baseCounter + 53
        startIndex = i % 128
        if (i % 2 != 0) {
            val state = resolveComponent()
            val next = baseCounter + 23
            startIndex = next % 128
            if (next % 2 != 0) {
                return state
            }
            throw NullPointerException()
        }
        resolveComponent()
        throw NullPointerException()
    }

    /**
     * With baseCounter 0, the sums 97, 11 and 39 are all odd, so a registered component is
     * returned.
     */
    fun resolveComponent(): CaptureComponent {
        val i = baseCounter + 97
        startIndex = i % 128
        if (i % 2 != 0) {
            val resolved = ServiceLocator.resolve(CaptureComponent::class)
            // A null result means nothing is registered for the class, so control falls through to
            // the error below.
            if (resolved != null) {
                var counter = baseCounter
                val step = counter + 11
                startIndex = step % 128
                if (step % 2 != 0) {
                    val state = resolved as CaptureComponent
                    counter += 39
                    startIndex = counter % 128
                    if (counter % 2 != 0) {
                        return state
                    }
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            val simpleName = CaptureComponent::class.simpleName
            // The arguments passed to decodeString are computed here from platform calls.
            val b = (46 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte()
            val s = (TextUtils.indexOf("", "", 0) + 86).toShort()
            val start = -1889428580 - TextUtils.indexOf("", "", 0, 0)
            val maxVolume = AudioTrack.getMaxVolume()
            val offset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1326887624
            val key = ((android.os.Process.getThreadPriority(0) + 20) shr 6) - 32
            val decoded = arrayOfNulls<Any?>(1)
            decodeString(b, s, start, offset, key, decoded)
            // The message is the class simple name followed by the decoded text; intern returns
            // the pooled instance of that text.
            throw NotImplementedError(simpleName + (decoded[0] as String).intern())
        }
        // Reached only when the first sum is even: it resolves the component, discards the result
        // and throws.
        ServiceLocator.resolve(CaptureComponent::class)
        throw NullPointerException()
    }
}
