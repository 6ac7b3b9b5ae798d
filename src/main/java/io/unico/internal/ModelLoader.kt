/*
 * Base for components that obtain a TensorFlow Lite Interpreter for a model asset on a background
 * thread and expose it as a Future. When an instance is built, a single-thread executor calls
 * NativeLibWrapper.instance.decryptAsset with assetName() plus a decoded suffix. On failure it
 * sends the message and stack trace to EventLogger and the future yields null; on success
 * onModelLoaded runs before the future completes. Subclasses wait on pending and implement
 * process. Strings used here come from decodeString, which reads a packed character table through
 * methods fetched by reflection and cached in ReflectionCache.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.NativeLibWrapper
import java.lang.reflect.Method
import java.util.concurrent.Executors
import java.util.concurrent.Future
import org.tensorflow.lite.Interpreter
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

abstract class ModelLoader<I, O> {

    /**
     * Called from the loader thread that starts while the base class is being constructed, so it
     * may run before a subclass constructor has finished and should not rely on subclass state.
     */
    abstract fun assetName(): String

    abstract fun process(input: I): O

    // Loads the model on a background thread; resolves to null when loading fails.
    private val pendingFuture: Future<Interpreter?> =
        Executors.newSingleThreadExecutor().submit<Interpreter?> {
            // runCatching also captures an exception thrown by decodeString while building the
            // asset name, so that case goes through the logging branch as well.
            var success: Result<Interpreter?> = runCatching {
                NativeLibWrapper.instance.decryptAsset(
                    assetName() + decodeString(
                        (Color.rgb(0, 0, 0) + 16787375).toChar(),
                        KeyEvent.normalizeMetaState(0),
                        4 - Gravity.getAbsoluteGravity(0, 0)
                    ).intern()
                )
            }
            // Only failures carrying a throwable are logged; the body is the message (empty when
            // null), a newline, then the stack frames joined by a decoded separator.
            if (success.isFailure) {
                val throwable = success.exceptionOrNull()
                if (throwable != null) {
                    EventLogger.log(
                        decodeString(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            TextUtils.indexOf("", '0') + 5,
                            13 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        ).intern(),
                        buildString {
                            append(throwable.message ?: "")
                            append('\n')
                            append(
                                throwable.stackTrace.joinToString(
                                    decodeString(
                                        AndroidCharacter.getMirror('0') - 48,
                                        (Process.myPid() shr 22) + 17,
                                        Color.alpha(0) + 1
                                    ).intern()
                                )
                            )
                        }
                    )
                }
            }
            if (success.isSuccess) {
                // Runs on the loader thread before the future completes, so a get() on pending
                // sees its effects; if the wrapper returns null, this cast throws, and that
                // exception (or one from onModelLoaded) fails the future with an
                // ExecutionException instead of a null result.
                onModelLoaded(success.getOrNull() as Interpreter)
            }
            if (success.isFailure) {
                null
            } else {
                success.getOrNull()
            }
        }

    /**
     * Callers block on get() until loading ends; a null result means the asset could not be
     * loaded.
     */
    protected val pending: Future<Interpreter?>
        get() = pendingFuture

    /**
     * Hook for subclasses, run at most once per instance on the loader thread after a successful
     * load; the default does nothing.
     */
    open fun onModelLoaded(interpreter: Interpreter) = Unit

    private companion object {
        /**
         * Passed unchanged to the mix method for every character decoded.
         */
        private const val DECODE_KEY = 3178860094783357236L
        private val encodedChars = charArrayOf()
        private val nameDeltas = byteArrayOf()

        /**
         * Decodes [length] characters starting at [offset] of the packed string table,
         * using helper methods loaded through reflection.
         */
        private fun decodeString(key: Char, offset: Int, length: Int): String {
            try {
                // CipherState holds the loop index; neither loop increments it directly, and the
                // cached step method invoked with the state after each character is what moves the
                // loop on.
                val state = CipherState()
                // The first pass turns each table character into one long code; the second pass
                // narrows those codes to characters.
                val codes = LongArray(length)
                state.index = 0
                while (state.index < length) {
                    val encoded = encodedChars[offset + state.index]
                    val cache = ReflectionCache.values
                    // Each reflected method is looked up once and stored in ReflectionCache.values
                    // under a fixed integer key, so later iterations and calls reuse it.
                    var charMethod = cache[1590371688]
                    if (charMethod == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1076,
                            (28928 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            52 - java.lang.Long.signum(packedPosition)
                        ) as Class<*>
                        charMethod = owner.getMethod(decodeName(0, -1, 1), Int::class.java)
                        cache[1590371688] = charMethod
                    }
                    // Each table character's code goes through the char method, then the mix
                    // method combines that value with its position, DECODE_KEY and the key
                    // character.
                    val charValue = (charMethod as Method).invoke(null, encoded.code) as Long
                    val position = state.index.toLong()
                    var mixMethod = cache[1287902093]
                    if (mixMethod == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 500,
                            (java.lang.Long.signum(uptime) + 35548).toChar(),
                            Color.red(0) + 32
                        ) as Class<*>
                        mixMethod = owner.getMethod(
                            decodeName(0, -1, 0),
                            Long::class.java,
                            Long::class.java,
                            Long::class.java,
                            Int::class.java
                        )
                        cache[1287902093] = mixMethod
                    }
                    codes[state.index] =
                        (mixMethod as Method).invoke(null, charValue, position, DECODE_KEY, key.code) as Long
                    var stepMethod = cache[-1538419533]
                    if (stepMethod == null) {
                        stepMethod = (ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 167,
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            33 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1538419533] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, state)
                }
                // Only the low 16 bits of each long code survive the conversion to Char.
                val chars = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = codes[state.index].toInt().toChar()
                    val cache = ReflectionCache.values
                    // Uses the same cache key as the step lookup in the first pass, so it normally
                    // finds the method already stored.
                    var stepMethod = cache[-1538419533]
                    if (stepMethod == null) {
                        stepMethod = (ReflectionCache.loadClass(
                            166 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            Color.argb(0, 0, 0, 0).toChar(),
                            MotionEvent.axisFromString("") + 35
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1538419533] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, state)
                }
                return String(chars)
            } catch (e: Throwable) {
                // Reflective calls wrap thrown exceptions in InvocationTargetException; rethrowing
                // the cause surfaces the helper's own exception, falling back to the caught one
                // when there is no cause.
                throw e.cause ?: e
            }
        }

        /** Decodes the name of a reflectively called helper method. */
        private fun decodeName(lengthSeed: Int, offset: Short, valueSeed: Int): String {
            // The first byte comes from valueSeed; every further byte adds the next entry of
            // nameDeltas, read from offset + 5 onward, to the running value.
            var value = 110 - valueSeed * 2
            // Name length is 1 − 4·lengthSeed, so lengthSeed 0 yields a single byte and no delta
            // is read.
            val length = 1 - lengthSeed * 4
            val deltas = nameDeltas
            var position = offset + 4
            val bytes = ByteArray(length)
            var i = 0
            while (true) {
                bytes[i] = value.toByte()
                if (++i == length) {
                    // Bytes are taken as unsigned 0–255 and mapped directly to chars.
                    return String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                position++
                value += deltas[position]
            }
        }
    }
}
