/*
 * Shows the prediction loading view from a coroutine. Each start builds a fresh instance through
 * create, and its invokeSuspend calls showPredictLoading on the controller's activity while the
 * label is zero. Any other label ends in an IllegalStateException whose message decode produces at
 * run time. decode and lookupName resolve characters through methods found by reflection and
 * cached in ReflectionCache.values, so only the first lookups load classes. The companion's
 * counters and lookup table are shared by every instance.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope
import io.unico.internal.SymbolPermutation

/**
 * A two-argument suspend lambda written out by hand: SuspendLambda with arity 2 plus a (scope,
 * continuation) function type, holding only the controller it was built with.
 */
@Suppress("UNCHECKED_CAST", "DIVISION_BY_ZERO", "UNUSED_VARIABLE", "DEPRECATION")
internal class CameraPredictLoadingCoroutine(
    private val controller: CaptureController,
    completion: Continuation<*>?
) : SuspendLambda(2, completion as Continuation<Any?>?), (Any?, Any?) -> Any? {

    /**
     * Resume point of the state machine; invokeSuspend runs the loading step only while it is
     * zero.
     */
    private var label = 0

    /**
     * Typed entry: makes a new instance bound to the given continuation, runs it once with a
     * successful Unit result and returns what invokeSuspend returns.
     */
    private fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val step = branchCounter + 107
        branchState = step % 128
        val marker = if (step % 2 == 0) 53 else 4
        val outcome = (create(scope, continuation) as CameraPredictLoadingCoroutine).invokeSuspend(Result.success(Unit))
        if (marker == 53) {
            val trap = 15 / 0
        }
        val next = branchState + 111
        branchCounter = next % 128
        if (next % 2 != 0) {
            val trap = 27 / 0
        }
        return outcome
    }

    /**
     * Copies the coroutine with the same controller and a new completion; the incoming value is
     * not used.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val copy = CameraPredictLoadingCoroutine(controller, completion)
        val step = branchCounter + 53
        branchState = step % 128
        return copy
    }

    /**
     * Untyped Function2 entry; the casts need a CoroutineScope and then a Continuation, or a
     * ClassCastException is thrown.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val step = branchCounter + 91
        branchState = step % 128
        val outcome = invoke(p1 as CoroutineScope, p2 as Continuation<Unit>)
        val next = branchState + 125
        branchCounter = next % 128
        return outcome
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val step = branchState + 77
        branchCounter = step % 128
        val current = label
        if (step % 2 != 0) {
            val trap = 16 / 0
        }
        if (current == 0) {
            // Rethrows any failure carried by result before doing work, so a failed resume never
            // shows the loading view.
            result.throwOnFailure()
            controller.activity.showPredictLoading()
            val next = branchCounter + 5
            branchState = next % 128
            if (next % 2 != 0) {
                return Unit
            }
            throw NullPointerException()
        }
        val length = View.combineMeasuredStates(0, 0) + 1
        val out = arrayOfNulls<Any>(1)
        decode("", length, out)
        throw IllegalStateException((out[0] as String).intern())
    }

    companion object {
        private var lookupBytes: ByteArray? = null
        private var lookupSeed = 0
        private var decodeCounter = 0
        private var decodeState = 1
        private var branchCounter = 0
        private var branchState = 1
        private var keySeed = -310973182068557347L

        /**
         * Runs initLookup when the companion is loaded, before any decode call.
         */
        init {
            initLookup()
        }

        internal fun initLookup() {
            lookupBytes = byteArrayOf()
            lookupSeed = 124
        }

        // Decodes an obfuscated string; each character is resolved through reflectively loaded helpers.
        private fun decode(text: String?, length: Int, out: Array<Any?>) {
            val step = decodeCounter + 9
            var mixed = step % 128
            decodeState = mixed
            val chars: CharArray?
            if (text != null) {
                mixed += 111
                decodeCounter = mixed % 128
                chars = text.toCharArray()
            } else {
                chars = null
            }
            // state carries the read position and output offset between this loop and the
            // reflective step method.
            val state = CipherState()
            // The text is permuted with a key derived from keySeed; the first four characters of
            // the result then act as a repeating key for the rest.
            val buffer = SymbolPermutation.permute(keySeed xor 0x20cfb2083ae7f17cL, chars, length)
            state.position = 4
            // Nothing in the loop body advances state.position itself, so progress depends on the
            // second reflective call updating it.
            while (state.position < buffer.size) {
                val index = state.position
                state.offset = index - 4
                // Each character past the key is XORed with key character index % 4; for index 6
                // that is buffer[2].
                val mixedChar = (buffer[index].code xor buffer[index % 4].code).toLong()
                val offset = state.offset.toLong()
                val seed = keySeed
                val values = ReflectionCache.values
                val charValue: Char
                try {
                    // Looked up once under a fixed cache key; later characters reuse the cached
                    // Method.
                    var method = values[-1163533244]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val degreesSign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                        val loaded = ReflectionCache.loadClass(
                            1975 - Process.getGidForName(""),
                            34 - TextUtils.indexOf("", '0', 0),
                            (degreesSign + 58425).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        lookupName(0, 0, 0, nameOut)
                        method = loaded.getMethod(
                            nameOut[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        values[-1163533244] = method
                    }
                    // Static call with the mixed character, its output offset (index - 4) and
                    // keySeed; the returned Char replaces the buffer entry.
                    charValue = (method as Method).invoke(null, mixedChar, offset, seed) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so that the invoked method's own exception
                    // reaches the caller.
                    throw e.cause ?: e
                }
                buffer[index] = charValue
                try {
                    var method = values[-831259137]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val loaded = ReflectionCache.loadClass(
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1259,
                            (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 43,
                            ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 29062).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        lookupName(1, 0, 0, nameOut)
                        method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        values[-831259137] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four key characters, so the result is four characters shorter than the
            // permuted buffer.
            val decoded = String(buffer, 4, buffer.size - 4)
            val next = decodeCounter + 105
            decodeState = next % 128
            if (next % 2 != 0) {
                out[0] = decoded
                return
            }
            val trap = 2 / 0
            out[0] = decoded
        }

        // Builds a reflective method name from the lookup bytes.
        private fun lookupName(base: Int, shift: Byte, size: Int, out: Array<Any?>) {
            // initLookup sets lookupBytes to an empty array, so the null branch is skipped and the
            // table is read only when size is above zero.
            val source = lookupBytes
            var pos = 4 - shift * 2
            var current = 106 - base * 4
            // With size 0, count is 1, so the loop writes one byte and returns: the name is a
            // single character derived from base alone.
            val count = size * 3 + 1
            val bytes = ByteArray(count)
            var index = -1
            val last = count - 1
            if (source == null) {
                current = -current + last
                pos++
                index = -1
            }
            while (true) {
                index++
                bytes[index] = current.toByte()
                if (index == last) {
                    // Each byte becomes one character with a zero high byte.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                current = -source!![pos] + current
                pos++
            }
        }
    }
}
