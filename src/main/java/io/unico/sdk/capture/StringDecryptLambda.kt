/*
 * Builds a CaptureConfiguration when invoked as a zero-argument function. buildConfiguration
 * resolves four dependencies from ServiceRegistry in a fixed order and stops at the first one
 * missing, throwing NotImplementedError with that type's simple name followed by text from
 * decodeString. decodeString maps each input value through keyChars and subtracts a key offset;
 * both the table entries and the offset come from static methods found by reflection and cached in
 * ReflectionCache.values. decodeBytes builds the names of those methods. The init block must run
 * initEncodedBytes and initKeys before any decoding, because both decoders read the fields they
 * set.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * As a singleton, its tables and counters are shared by every caller of invoke and decodeString.
 */
internal object StringDecryptLambda : Lambda<Any>(0), Function0<Any> {
    /**
     * Source of the running sums in decodeBytes; set by initEncodedBytes.
     */
    private var encodedBytes: ByteArray? = null
    private var byteSeed: Int = 0
    /**
     * Checked first in decodeString; when true, the byte-array branch is used and the other two
     * branches are never reached.
     */
    private var charsFromBytes: Boolean = false
    private var keyValue: Int = 0
    /**
     * Lookup table; each input value, shifted by offset, indexes into it.
     */
    private var keyChars: CharArray? = null
    /**
     * When false, decodeString reads encodedIndices; when true, it reads encodedChars.
     */
    private var charsFromIndices: Boolean = false
    /**
     * Each counter pair is updated by adding a constant and reducing modulo 128, so values stay in
     * 0..127.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var counterC: Int = 0
    private var counterD: Int = 0

    /**
     * initEncodedBytes and initKeys must run before any decoding, since decodeString and
     * decodeBytes read the fields they set.
     */
    init {
        initEncodedBytes()
        counterA = 0
        counterB = 1
        counterC = 0
        counterD = 1
        initKeys()
        // With counterD at 1, x is 56, so counterC starts at 56.
        val x = counterD + 55
        counterC = x % 128
        val parity = x % 2
    }

    /**
     * Example right after init: counterC is 56, so x is 121 and counterD becomes 121; y is 192,
     * counterC becomes 64, and since 192 is even the configuration is returned.
     */
    override fun invoke(): Any {
        val x = counterC + 65
        counterD = x % 128
        val parity = x % 2
        val configuration = buildConfiguration()
        val y = counterD + 71
        counterC = y % 128
        if (y % 2 == 0) {
            return configuration
        }
        // Throws ArithmeticException when reached.
        val trap = 35 / 0
        return configuration
    }

    /**
     * Each resolved value is cast only after its null check; the first missing dependency decides
     * which NotImplementedError is thrown.
     */
    fun buildConfiguration(): CaptureConfiguration {
        val service = ServiceRegistry.resolve(CaptureService::class)
        if (service != null) {
            val captureService = service as CaptureService
            val repository = ServiceRegistry.resolve(CaptureRepository::class)
            if (repository != null) {
                val captureRepository = repository as CaptureRepository
                val dataSource = ServiceRegistry.resolve(CaptureDataSource::class)
                if (dataSource != null) {
                    val captureDataSource = dataSource as CaptureDataSource
                    val logger = ServiceRegistry.resolve(CaptureEventLogger::class)
                    if (logger != null) {
                        val eventLogger = logger as CaptureEventLogger
                        return CaptureConfiguration(captureService, captureRepository, captureDataSource, eventLogger)
                    }
                    val simpleName = CaptureEventLogger::class.simpleName
                    val offset = TextUtils.lastIndexOf("", '0', 0) + 128
                    val out = arrayOfNulls<Any>(1)
                    decodeString(offset, null, null, "", out)
                    throw NotImplementedError(simpleName + (out[0] as String).intern())
                }
                val simpleName = CaptureDataSource::class.simpleName
                val offset = 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                val out = arrayOfNulls<Any>(1)
                decodeString(offset, null, null, "", out)
                throw NotImplementedError(simpleName + (out[0] as String).intern())
            }
            val simpleName = CaptureRepository::class.simpleName
            // Color.alpha(0) is 0, so this offset is 127.
            val offset = 127 - Color.alpha(0)
            val out = arrayOfNulls<Any>(1)
            decodeString(offset, null, null, "", out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val simpleName = CaptureService::class.simpleName
        val offset = TextUtils.lastIndexOf("", '0', 0) + 128
        val out = arrayOfNulls<Any>(1)
        decodeString(offset, null, null, "", out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Decodes an obfuscated string through the key table and stores it in out[0].
    private fun decodeString(offset: Int, encodedChars: String?, encodedIndices: IntArray?, encodedText: String?, out: Array<Any?>) {
        var text: Any? = encodedText
        if (encodedText != null) {
            val x = counterB + 25
            counterA = x % 128
            val parity = x % 2
            // Only a non-null encodedText yields bytes and advances counterA; otherwise bytes
            // stays null.
            text = (encodedText as java.lang.String).getBytes("")
        }
        val bytes = text as ByteArray?
        val chars = encodedChars?.toCharArray()
        val state = CipherState()

        // Each key char is replaced by the result of a static int-taking method; the method is
        // looked up once and then cached under a fixed key in ReflectionCache.values.
        var keys = keyChars
        if (keys != null) {
            val length = keys.size
            val decodedKeys = CharArray(length)
            for (index in 0 until length) {
                val ch = keys[index]
                decodedKeys[index] = try {
                    val values = ReflectionCache.values
                    var method = values.get(-1704588320)
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            Color.alpha(0) + 1347,
                            TextUtils.getCapsMode("", 0, 0) + 36,
                            ((Process.myTid() shr 22) + 32642).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        // With a seed of 0, decodeBytes produces a one-byte name.
                        decodeBytes(zero.toInt(), minusOne, (-minusOne).toByte(), nameOut)
                        method = clazz.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        values.put(-1704588320, method)
                    }
                    (method as Method).invoke(null, ch.code) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap thrown exceptions, so the cause is rethrown to give
                    // callers the underlying exception.
                    throw e.cause ?: e
                }
            }
            keys = decodedKeys
        }

        // keyValue is passed through a second cached static method; the result is subtracted from
        // every looked-up char below.
        val keyOffset = try {
            val values = ReflectionCache.values
            var method = values.get(-1023055513)
            if (method == null) {
                val clazz = ReflectionCache.loadClass(
                    KeyEvent.normalizeMetaState(0) + 2295,
                    42 - ExpandableListView.getPackedPositionType(0L),
                    (40273 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                ) as Class<*>
                val zero: Byte = 0
                val minusOne = (zero - 1).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes(zero.toInt(), minusOne, (minusOne + 1).toByte(), nameOut)
                method = clazz.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                values.put(-1023055513, method)
            }
            (method as Method).invoke(null, keyValue) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Requires encodedText to be non-null, or bytes!! throws. Input is read from the end: with
        // three bytes, position 0 reads bytes[2] and position 1 reads bytes[1].
        if (charsFromBytes) {
            state.length = bytes!!.size
            val result = CharArray(state.length)
            state.position = 0
            // Nothing in this branch changes state.position except what the reflected call does
            // with state, and the loop ends only when position reaches length.
            while (true) {
                val position = state.position
                var length = state.length
                if (position >= length) {
                    out[0] = String(result)
                    return
                }
                length--
                result[position] = (keys!![bytes[length - position] + offset].code - keyOffset).toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values.get(1172771494)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L) + 3176,
                            51 - ExpandableListView.getPackedPositionChild(0L),
                            (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(1172771494, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Unlike the byte branch, offset is subtracted here and position is advanced locally, so
        // this loop ends after exactly encodedIndices.size chars.
        if (!charsFromIndices) {
            state.length = encodedIndices!!.size
            val result = CharArray(state.length)
            var position = 0
            while (true) {
                state.position = position
                position = state.position
                var length = state.length
                if (position >= length) {
                    break
                }
                length--
                result[position] = (keys!![encodedIndices[length - position] - offset].code - keyOffset).toChar()
                position++
            }
            out[0] = String(result)
            return
        }

        // Requires encodedChars to be non-null; each char code minus offset indexes keyChars,
        // reading from the end as in the byte branch.
        state.length = chars!!.size
        val result = CharArray(state.length)
        state.position = 0
        while (true) {
            val position = state.position
            var length = state.length
            if (position >= length) {
                out[0] = String(result)
                return
            }
            // counterA is advanced once per decoded char.
            val x = counterB + 49
            counterA = x % 128
            val parity = x % 2
            length--
            result[position] = (keys!![chars[length - position].code - offset].code - keyOffset).toChar()
            // As in the byte branch, the loop advances only through whatever the reflected call
            // does to state.
            try {
                val values = ReflectionCache.values
                var method = values.get(1172771494)
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        3175 - KeyEvent.getModifierMetaStateMask().toByte(),
                        52 - (ViewConfiguration.getTouchSlop() shr 8),
                        (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    values.put(1172771494, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Builds a string of seed * 2 + 1 bytes from running sums over encodedBytes.
    private fun decodeBytes(seed: Int, delta1: Byte, delta2: Byte, out: Array<Any?>) {
        // index is incremented before each read, so the first byte read from src is at delta1 + 5.
        var index = delta1 + 4
        val src = encodedBytes
        var state = 115 - delta2 * 4
        // Example: with a seed of 0, size is 1, so only the initial state byte is written and src
        // is never indexed.
        val size = seed * 2 + 1
        val result = ByteArray(size)
        var i = -1
        val last = size - 1
        // When no source array exists, state is shifted by last.
        if (src == null) {
            i = -1
            state = last + state
        }
        while (true) {
            i++
            result[i] = state.toByte()
            index++
            if (i == last) {
                // The hibyte constructor with 0 maps each byte to a char in 0..255.
                out[0] = java.lang.String(result, 0)
                return
            }
            // Each output byte is the previous one plus the next source byte, with the sum
            // truncated when stored.
            state = src!![index] + state
        }
    }

    internal fun initEncodedBytes() {
        encodedBytes = ByteArray(0)
        byteSeed = 119
    }

    /**
     * Both flags are true, so decodeString always takes the byte branch.
     */
    internal fun initKeys() {
        keyChars = CharArray(0)
        keyValue = 91495667
        charsFromIndices = true
        charsFromBytes = true
    }
}
