/*
 * Supplies a CaptureService on demand. invoke calls createService, which wraps a dependency
 * resolved from ServiceLocator in a DefaultCaptureService and otherwise throws
 * NotImplementedError. That error's message is the dependency class's simple name followed by text
 * that decodeString rebuilds from encodedChars. decodeString does this through methods it finds by
 * reflection and caches in ReflectionCache.values, and decodeMethodName builds names for some of
 * those lookups from methodNameData. The companion initializer fills the shared tables and
 * counters before INSTANCE is built.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Being a zero-argument function type lets callers hold INSTANCE as a factory lambda that yields a
 * CaptureService.
 */
internal class ContentListenerFactory : Lambda<CaptureService>(0), () -> CaptureService {

    /**
     * The counter updates before and after the call wrap modulo 128 and have no effect on the
     * returned service.
     */
    override fun invoke(): CaptureService {
        invokeCounterA = (invokeCounterB + 47) % 128
        val listener = createService()
        invokeCounterB = (invokeCounterA + 111) % 128
        return listener
    }

    /**
     * Returns only when ServiceLocator.resolve gives a non-null value; otherwise it always throws,
     * so CaptureServiceDependency must be registered before the first call.
     */
    fun createService(): CaptureService {
        val dependency = ServiceLocator.resolve(CaptureServiceDependency::class)
        if (dependency != null) {
            return DefaultCaptureService(dependency as CaptureServiceDependency)
        }
        val simpleName = CaptureServiceDependency::class.simpleName
        // PointF.length(0, 0) is 0, so key becomes the char with code 0. Color.blue(0) is 0, so
        // count is 28.
        val length = PointF.length(0.0f, 0.0f)
        val key = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar()
        val offset = TextUtils.getCapsMode("", 0, 0) + 69
        val count = Color.blue(0) + 28
        val out = arrayOfNulls<Any>(1)
        decodeString(key, offset, count, out)
        // The decoded suffix is interned, then appended to the simple name to form the exception
        // message.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    companion object {
        /**
         * Byte source for decodeMethodName; initMethodNameData sets it to an empty array.
         */
        private var methodNameData: ByteArray? = null
        private var methodNameSeed = 0
        /**
         * Passed unchanged as the third long argument to the cached mixing method for every
         * character.
         */
        private var decodeKey: Long = 0
        /**
         * Source characters for decodeString, read at offset plus the current position.
         */
        private var encodedChars: CharArray = CharArray(0)
        /**
         * These counters are updated modulo 128 during decoding and invocation, but no branch here
         * reads them.
         */
        private var decodeCounterA = 0
        private var decodeCounterB = 0
        private var invokeCounterA = 0
        private var invokeCounterB = 0

        @JvmField
        val INSTANCE: ContentListenerFactory

        /**
         * Runs once when the class is first used. The data arrays and counters are set before
         * INSTANCE is created, so the instance never sees them unset.
         */
        init {
            initMethodNameData()
            decodeCounterA = 0
            decodeCounterB = 1
            invokeCounterA = 0
            invokeCounterB = 1
            initDecodeData()
            INSTANCE = ContentListenerFactory()
            invokeCounterA = (invokeCounterB + 29) % 128
        }

        @JvmStatic
        fun initDecodeData() {
            encodedChars = charArrayOf()
            decodeKey = 2202953993194787785L
        }

        @JvmStatic
        fun initMethodNameData() {
            methodNameData = byteArrayOf()
            methodNameSeed = 222
        }

        /**
         * Decodes [length] characters of [encodedChars] starting at [offset] with [key],
         * using reflectively loaded helper methods, and stores the result in out[0].
         */
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            try {
                // The reflected advance method is the only thing that moves state.index, so each
                // loop ends only if that method increments the index.
                val state = CipherState()
                val decoded = LongArray(length)
                state.index = 0
                while (state.index < length) {
                    decodeCounterB = (decodeCounterA + 121) % 128
                    val index = state.index
                    val encoded = encodedChars[offset + index]
                    // Shared cache keyed by fixed ints. Each Method is looked up once, then reused
                    // for later characters and later calls.
                    val values = ReflectionCache.values

                    var toLong = values[-885876667]
                    if (toLong == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 377,
                            MotionEvent.axisFromString("") + 37,
                            (31242 - Color.red(0)).toChar(),
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 1, 0, nameOut)
                        // The resolved method takes the char code as an int and returns the Long
                        // used as encodedValue.
                        toLong = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        values[-885876667] = toLong
                    }
                    val encodedValue = (toLong as Method).invoke(null, encoded.code) as Long

                    var mix = values[1900452394]
                    if (mix == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            64 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                            TextUtils.indexOf("", '0', 0) + 40,
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                        ) as Class<*>
                        mix = owner.getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        values[1900452394] = mix
                    }
                    // The mix result depends on the encoded value, the position, decodeKey and the
                    // key code, and is stored per position.
                    decoded[index] = (mix as Method).invoke(
                        null,
                        encodedValue,
                        state.index.toLong(),
                        decodeKey,
                        key.code,
                    ) as Long

                    var advance = values[-895814892]
                    if (advance == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            640 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                            45 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (12841 - TextUtils.indexOf("", "")).toChar(),
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, nameOut)
                        advance = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }

                // The second pass narrows each decoded Long to a char. state.index is reset here
                // because the first pass left it at length.
                val chars = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    decodeCounterA = (decodeCounterB + 57) % 128
                    val index = state.index
                    chars[index] = decoded[index].toInt().toChar()
                    val values = ReflectionCache.values
                    var advance = values[-895814892]
                    if (advance == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val complexValue = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.loadClass(
                            639 - TextUtils.lastIndexOf("", '0'),
                            45 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                            (12841 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)).toChar(),
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, nameOut)
                        advance = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
                out[0] = String(chars)
            } catch (e: Throwable) {
                // Reflective calls wrap failures in InvocationTargetException, so the underlying
                // cause is rethrown when present.
                throw e.cause ?: e
            }
        }

        /** Builds a method name from [methodNameData]; each byte maps to one character. */
        private fun decodeMethodName(b: Byte, s: Short, i: Int, out: Array<Any?>) {
            // With s equal to 0 or 1, the starting value is 104 or 98. size is i * 4 + 1, so i = 0
            // yields a single character.
            var value = 104 - s * 6
            val size = i * 4 + 1
            var dataIndex = 4 - b * 4
            val data = methodNameData
            val result = ByteArray(size)
            val last = size - 1
            var resultIndex = 0
            // With size 1, last is 0, and the loop returns after writing the first byte without
            // reading data, so a null array is never dereferenced in that case.
            if (data == null) {
                value += last
                dataIndex++
            }
            while (true) {
                result[resultIndex] = value.toByte()
                if (resultIndex == last) {
                    // Masking with 0xff maps each byte to a char in 0 to 255 instead of a negative
                    // code.
                    out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each following character is a running sum: the previous value plus the next data
                // byte.
                val next = data!![dataIndex]
                resultIndex++
                value += next
                dataIndex++
            }
        }
    }
}
