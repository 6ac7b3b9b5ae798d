/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps whatever
 * handler was there before, so each throwable is handed on to that handler after this one has
 * looked at it. When a throwable is classified as a camera-closed failure, the handler builds a
 * CaptureErrorDetails from decoded text, wraps both in a CaptureError and passes it to
 * dispatchError. Dispatch, and the replay of stored errors at install time, happen only when a
 * feature flag read from a lazily resolved FeatureFlags is on. The companion object holds tables
 * and keys plus decoders that turn them into strings, resolving helper methods by reflection and
 * caching them in ReflectionCache.values under fixed integer keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation
import io.unico.sdk.capture.CaptureCrashError as CaptureError

/**
 * Notifies listeners of camera-closed crashes and of errors already held by the store, and sends
 * dispatched errors to the reporter; install must run before it takes part in the default handler
 * chain.
 */
class CaptureCrashHandler(
    private val explicitStyle: ThrowableClassifier,
    private val listeners: List<CaptureErrorListener>,
    private val activityHost: CaptureErrorStore,
    private val starter: CaptureErrorReporter
) : Thread.UncaughtExceptionHandler {

    /**
     * Stays null until install runs, so a handler that has not been installed forwards nothing.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Resolves FeatureFlags from ServiceLocator on first use; if none is registered it throws
     * NotImplementedError instead, and because a Kotlin lazy stores no value when its initializer
     * throws, the next access tries again.
     */
    private val stateLazy = lazy {
        val found = ServiceLocator.resolve(FeatureFlags::class)
        if (found != null) {
            found as FeatureFlags
        } else {
            // Single-slot out-parameter: every decoder writes its result into index 0 of the array
            // it is given.
            val messageHolder = arrayOfNulls<Any>(1)
            decodeFactoryText(
                1 - ExpandableListView.getPackedPositionGroup(0L),
                signOf(ViewConfiguration.getGlobalActionKeyTimeout()) + 27,
                false,
                "",
                284 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                messageHolder
            )
            // The error message is the simple class name followed by the decoded text.
            throw NotImplementedError(FeatureFlags::class.simpleName + (messageHolder[0] as String).intern())
        }
    }
    /**
     * Each read goes through the lazy, so the first install or dispatchError call can throw if no
     * FeatureFlags is registered.
     */
    private val state: FeatureFlags get() = stateLazy.value

    /**
     * Only camera-closed throwables are dispatched; all others are just forwarded.
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        if (ThrowableClassifier.isCameraClosedError(throwable)) {
            val codeHolder = arrayOfNulls<Any>(1)
            decodeString("", IntArray(0), false, codeHolder)
            val code = (codeHolder[0] as String).intern()
            // The seed comes from a framework value shifted right by 16 and is passed as the
            // permutation argument of decodeStringWithKey.
            val messageSeed = (ViewConfiguration.getPressedStateDuration() shr 16) + 1
            val messageHolder = arrayOfNulls<Any>(1)
            decodeStringWithKey("", messageSeed, messageHolder)
            val message = (messageHolder[0] as String).intern()
            val details = CaptureErrorDetails(code, message)
            val acessoBioError = CaptureError(throwable, details)
            // Dispatch runs before forwarding, so listeners and the reporter see the error before
            // the previous handler does.
            dispatchError(acessoBioError)
        }

        // Runs for every throwable, camera-related or not, as long as install has stored a
        // predecessor.
        previousHandler?.uncaughtException(thread, throwable)
    }

    /**
     * The current default is read before it is replaced, which keeps the chain intact; call this
     * once, because a second call would store this handler as its own predecessor.
     */
    fun install() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        // Listeners hear onHandlerInstalled before the flag is read, so they are told even when
        // the flag is off or the lookup throws.
        listeners.forEach { it.onHandlerInstalled() }
        val flags = state
        val keyHolder = arrayOfNulls<Any>(1)
        decodeString("", IntArray(0), true, keyHolder)
        // With the flag on, each pending error is passed to every listener, in store order and
        // then listener order; these replayed errors do not go to the reporter.
        if (flags.getFlag((keyHolder[0] as String).intern(), false)) {
            activityHost.pendingErrors().forEach { err ->
                listeners.forEach { it.onError(err) }
            }
        }
    }

    /**
     * Also called from uncaughtException; when the flag is off the error is neither reported nor
     * passed to listeners.
     */
    fun dispatchError(error: CaptureError) {
        val flags = state
        val keyHolder = arrayOfNulls<Any>(1)
        decodeString("", IntArray(0), true, keyHolder)
        if (flags.getFlag((keyHolder[0] as String).intern(), false)) {
            error.throwable.message
            error.throwable
            // A failing reporter must not keep the listeners from being notified.
            try {
                starter.report(error)
            } catch (ignored: Throwable) {
            }
            // Listeners run after the reporter, in list order; an exception from one listener
            // propagates and stops the rest.
            listeners.forEach { it.onError(error) }
        }
    }

    /**
     * Static tables are filled once, when the class is loaded. initBytes and initConstants run
     * before any decoding because the decoders read those fields, and initFactoryConstants runs
     * last, after both public strings have been decoded.
     */
    companion object {
        /**
         * Byte table read by decodeChunk; its size is also the value seed decodeStringWithKey
         * passes to decodeChunk.
         */
        private var encodedBytes: ByteArray? = null
        private var stringKey: Int = 0
        /**
         * Character table that decodeString copies from, after mapping each entry through a
         * reflective helper.
         */
        private var permissionChars: CharArray? = null
        /**
         * Used twice in decodeStringWithKey: XORed with a constant to form the permutation key,
         * and passed unchanged to the per-character helper.
         */
        private var xorKey: Long = 0L
        /**
         * Byte table read by decodeFactoryChunk.
         */
        private var factoryNameBytes: ByteArray? = null
        private var factoryStringKey: Int = 0
        /**
         * Passed as the second argument to the per-character helper in decodeFactoryText.
         */
        private var factoryKey: Int = 0

        /**
         * Set in the companion init, so it is filled on first access to the companion.
         */
        lateinit var systemClosedSession: String

        lateinit var systemChangedType: String

        init {
            initBytes()
            initConstants()
            // The permutation seed is the sign of a framework result plus one, so it lies between
            // 0 and 2.
            val i = signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 1
            val closedHolder = arrayOfNulls<Any>(1)
            decodeStringWithKey("", i, closedHolder)
            systemClosedSession = (closedHolder[0] as String).intern()
            val changedHolder = arrayOfNulls<Any>(1)
            decodeString("", IntArray(0), false, changedHolder)
            systemChangedType = (changedHolder[0] as String).intern()
            initFactoryConstants()
        }

        private fun initConstants() {
            permissionChars = CharArray(0)
            xorKey = -3050316794400092837L
        }

        private fun initBytes() {
            encodedBytes = ByteArray(0)
            stringKey = 27
        }

        private fun initFactoryConstants() {
            factoryNameBytes = ByteArray(0)
            factoryStringKey = 152
            factoryKey = -678670059
        }

        /**
         * Maps a value to -1, 0 or 1; for example -5L gives -1 and 7L gives 1.
         */
        private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

        /**
         * NaN fails both comparisons and therefore yields -1.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        // Reflective calls report the underlying failure instead of the invocation wrapper.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Any throwable that has a cause is replaced by that cause, not only reflection
                // wrappers; a throwable without a cause is rethrown as it is.
                throw e.cause ?: e
            }

        // Builds a string from the character table, optionally mixing, rotating, reversing and shifting it.
        private fun decodeString(stringValue: String?, intArray: IntArray, isUpperCase: Boolean, objArray: Array<Any?>) {
            val bArray = stringValue?.toByteArray(charset(""))
            val charCounter = CipherState()
            // The int array is read as start offset, length, shift and rotation, so it must hold
            // at least four entries.
            val i = intArray[0]
            val i2 = intArray[1]
            val i3 = intArray[2]
            val i4 = intArray[3]
            // When a table is set, each entry is mapped through a one-int helper that is resolved
            // once and then reused from the cache.
            var table = permissionChars
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    val source = table[index]
                    mapped[index] = unwrapping {
                        val values = ReflectionCache.values
                        var method = values[183929420]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 1048,
                                TextUtils.indexOf("", '0') + 61,
                                (signOf(ExpandableListView.getPackedPositionForGroup(0)) + 7349).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(0, 0, 8, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[183929420] = method
                        }
                        (method as Method).invoke(null, source.code) as Char
                    }
                }
                table = mapped
            }

            var cArray = CharArray(i2)
            // Takes i2 characters starting at index i of the (mapped) table.
            System.arraycopy(table, i, cArray, 0, i2)
            // The byte array chooses, per position, which of two helpers to use: byte value 1
            // picks one, anything else the other. Both get the current character and the previous
            // output character, so each result depends on the one before it.
            if (bArray != null) {
                val cArray2 = CharArray(i2)
                charCounter.index = 0
                // The first position is paired with the zero character because it has no
                // predecessor.
                var previous = '\u0000'
                while (charCounter.index < i2) {
                    val position = charCounter.index
                    val current = cArray[position]
                    val last = previous
                    if (bArray[position].toInt() == 1) {
                        cArray2[position] = unwrapping {
                            val values = ReflectionCache.values
                            var method = values[-1886657437]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    963 - TextUtils.getTrimmedLength(""),
                                    43 - KeyEvent.normalizeMetaState(0),
                                    signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(0, 0, 7, name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                values[-1886657437] = method
                            }
                            (method as Method).invoke(null, current.code, last.code) as Char
                        }
                    } else {
                        cArray2[position] = unwrapping {
                            val values = ReflectionCache.values
                            var method = values[1583391445]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    2970 - signOf(PointF.length(0.0f, 0.0f)),
                                    signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 43,
                                    TextUtils.getOffsetBefore("", 0).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(0, 0, 6, name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                values[1583391445] = method
                            }
                            (method as Method).invoke(null, current.code, last.code) as Char
                        }
                    }
                    previous = cArray2[charCounter.index]
                    // The loop never increments charCounter.index itself, so moving to the next
                    // position depends on this call.
                    unwrapping {
                        val values = ReflectionCache.values
                        var method = values[-1833498568]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                signOf(Process.getElapsedCpuTime()) + 140,
                                33 - signOf(ExpandableListView.getPackedPositionForChild(0, 0)),
                                (-1 - signOf(ExpandableListView.getPackedPositionForChild(0, 0))).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[-1833498568] = method
                        }
                        (method as Method).invoke(null, charCounter, charCounter)
                    }
                }
                cArray = cArray2
            }

            // Rotates left by i4: with i2 = 5 and i4 = 2, "abcde" becomes "cdeab", because i5 = 3
            // moves "ab" to the end and "cde" to the front.
            if (i4 > 0) {
                val copy = CharArray(i2)
                System.arraycopy(cArray, 0, copy, 0, i2)
                val i5 = i2 - i4
                System.arraycopy(copy, 0, cArray, i5, i4)
                System.arraycopy(copy, i4, cArray, 0, i5)
            }

            // Reverses the characters; charCounter.index follows the loop only as a record of
            // position.
            if (isUpperCase) {
                val reversed = CharArray(i2)
                var index = 0
                while (true) {
                    charCounter.index = index
                    if (index >= i2) {
                        break
                    }
                    reversed[index] = cArray[i2 - index - 1]
                    index++
                }
                cArray = reversed
            }

            // Subtracts the shift from each code, so with a shift of 3, 'd' (100) becomes 'a'
            // (97).
            if (i3 > 0) {
                var index = 0
                while (true) {
                    charCounter.index = index
                    if (index >= i2) {
                        break
                    }
                    cArray[index] = (cArray[index].code - intArray[2]).toChar()
                    index++
                }
            }

            objArray[0] = String(cArray)
        }

        // Expands the input with the key, then replaces every character after the first four.
        private fun decodeStringWithKey(s: String?, i: Int, os: Array<Any?>) {
            val bArr = s?.toCharArray()
            val keyStream = CipherState()
            // The permuted characters start with a four-character key block, followed by the
            // payload.
            val chars = SymbolPermutation.permute(xorKey xor 0x20cfb2083ae7f17cL, bArr, i)
            keyStream.index = 4
            // From index 4 on, each character is XORed with the key character at position % 4 and
            // sent, with its payload offset and xorKey, through a helper; for example position 9
            // mixes with chars[1] and offset 5.
            while (keyStream.index < chars.size) {
                val position = keyStream.index
                keyStream.offset = position - 4
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val offset = (position - 4).toLong()
                val key = xorKey
                chars[position] = unwrapping {
                    val values = ReflectionCache.values
                    var method = values[-1163533244]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            1976 - Drawable.resolveOpacity(0, 0),
                            35 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (58426 - signOf(ViewConfiguration.getGlobalActionKeyTimeout())).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, 0, encodedBytes!!.size.toByte().toInt(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        values[-1163533244] = method
                    }
                    (method as Method).invoke(null, mixed, offset, key) as Char
                }
                // As in decodeString, this call is what advances keyStream.index; the loop body
                // does not.
                unwrapping {
                    val values = ReflectionCache.values
                    var method = values[-831259137]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 1259,
                            (ViewConfiguration.getTapTimeout() shr 16) + 44,
                            (29064 - signOf(ViewConfiguration.getGlobalActionKeyTimeout())).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-831259137] = method
                    }
                    (method as Method).invoke(null, keyStream, keyStream)
                }
            }
            // The key block is dropped, so the result is four characters shorter than the permuted
            // array, which must hold at least four.
            os[0] = String(chars, 4, chars.size - 4)
        }

        /**
         * Produces lengthSeed * 4 + 1 bytes. The first is valueSeed + 102, and each later byte
         * adds the next table byte, read from index 4 - offsetSeed * 4 onward. With lengthSeed 0
         * the table is never read: valueSeed 20 gives a single byte of 122.
         */
        private fun decodeChunk(lengthSeed: Int, offsetSeed: Int, valueSeed: Int, os: Array<Any?>) {
            var position = 3 - offsetSeed * 4
            val length = lengthSeed * 4 + 1
            val bytes = encodedBytes
            var value = valueSeed + 102
            val out = ByteArray(length)
            val last = length - 1
            // Without a table, the starting value is offset by the start position.
            if (bytes == null) {
                value += position
            }
            var index = 0
            while (true) {
                out[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to the character with the same unsigned code, and
                    // toByte keeps the value modulo 256.
                    os[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                position++
                val next = bytes!![position]
                index++
                value += next
            }
        }

        // Shifts and mixes each character, then optionally rotates and reverses the result.
        private fun decodeFactoryText(
            rotation: Int,
            length: Int,
            reverse: Boolean,
            text: String?,
            base: Int,
            os: Array<Any?>
        ) {
            val source = text?.toCharArray()
            val shiftState = CipherState()
            // Each output character starts as base plus the source code and is then mixed with
            // factoryKey by a reflective helper; the text must have at least length characters.
            var result = CharArray(length)
            shiftState.index = 0
            while (shiftState.index < length) {
                val position = shiftState.index
                shiftState.current = source!![position]
                result[position] = (base + shiftState.current.code).toChar()
                val current = result[position]
                val key = factoryKey
                result[position] = unwrapping {
                    val values = ReflectionCache.values
                    var method = values[-1726857978]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 1503,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 61,
                            (Color.alpha(0) + 12645).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeFactoryChunk(0, 0, 1, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        values[-1726857978] = method
                    }
                    (method as Method).invoke(null, current.code, key) as Char
                }
                // This helper call is what moves shiftState.index forward.
                unwrapping {
                    val values = ReflectionCache.values
                    var method = values[2137376619]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            Process.getGidForName("") + 2895,
                            (ViewConfiguration.getEdgeSlop() shr 16) + 39,
                            (signOf(ExpandableListView.getPackedPositionForGroup(0)) + 6952).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeFactoryChunk(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2137376619] = method
                    }
                    (method as Method).invoke(null, shiftState, shiftState)
                }
            }

            // Same left rotation as in decodeString: rotating "abcd" by 1 gives "bcda".
            if (rotation > 0) {
                shiftState.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - shiftState.rotation, shiftState.rotation)
                System.arraycopy(copy, shiftState.rotation, result, 0, length - shiftState.rotation)
            }

            if (reverse) {
                val reversed = CharArray(length)
                shiftState.index = 0
                while (shiftState.index < length) {
                    val position = shiftState.index
                    reversed[position] = result[length - position - 1]
                    // Uses the same cache key as the advancing call above, so whichever of the two
                    // resolves the method first supplies it to the other.
                    unwrapping {
                        val values = ReflectionCache.values
                        var method = values[2137376619]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                2894 - (KeyEvent.getMaxKeyCode() shr 16),
                                39 - KeyEvent.keyCodeFromString(""),
                                (-16770264 - Color.rgb(0, 0, 0)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeFactoryChunk(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[2137376619] = method
                        }
                        (method as Method).invoke(null, shiftState, shiftState)
                    }
                }
                result = reversed
            }

            os[0] = String(result)
        }

        /**
         * Produces lengthSeed * 3 + 1 bytes. The first is valueSeed * 2 + 112, and each later byte
         * subtracts the next table byte, read from index 4 - offsetSeed * 4 onward; with
         * lengthSeed 0 only that first byte is produced.
         */
        private fun decodeFactoryChunk(offsetSeed: Int, lengthSeed: Int, valueSeed: Int, os: Array<Any?>) {
            var value = valueSeed * 2 + 112
            var position = 3 - offsetSeed * 4
            val length = lengthSeed * 3 + 1
            val bytes = factoryNameBytes
            val out = ByteArray(length)
            var index = -1
            val last = length - 1
            if (bytes == null) {
                // Without a table, the starting value becomes last minus value.
                value = last + -value
            }
            while (true) {
                index++
                out[index] = value.toByte()
                position++
                if (index == last) {
                    os[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                value += -bytes!![position]
            }
        }
    }
}
