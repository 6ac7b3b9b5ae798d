/*
 * Defines a two-argument suspend lambda that, when started, calls LivenessController.dispatch for
 * the captured request and, if that returns a Deferred, updates the action's hint with a
 * license-check string resource. The companion object holds a string decoder. decodeString
 * rebuilds a String from encoded characters by calling two helper methods it looks up by
 * reflection and caches in ReflectionCache. decodeBytes supplies the name of one of those helpers.
 * The call path is invoke, then runSuspend, then create, then invokeSuspend on the fresh instance.
 * The counter and toggle fields are shared by all instances and advanced on every call.
 */
@file:Suppress(
    "INVISIBLE_MEMBER",
    "INVISIBLE_REFERENCE",
    "UNCHECKED_CAST",
    "UNUSED_VARIABLE",
    "DIVISION_BY_ZERO",
    "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
    "DEPRECATION"
)

package io.unico.internal

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.liveness.sdk.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache

/**
 * Each instance carries the controller it acts on, and create passes that same controller to every
 * copy it makes.
 */
internal class LicenseCheckCoroutine(
    private val request: LivenessController,
    completion: Continuation<in LicenseCheckCoroutine>?
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    /**
     * Resume-state index; invokeSuspend completes only from state 0 and rejects every other value.
     */
    private var label: Int = 0

    companion object {
        /**
         * Deltas read by decodeBytes after the first byte, so a one-byte result never reads this
         * table.
         */
        private var decodeTable: ByteArray? = null
        private var decodeSeed: Int = 0
        private var decodeCounter: Int = 0
        private var decodeToggle: Int = 0
        /**
         * Like decodeCounter and decodeToggle, these two values are always reduced modulo 128 when
         * set, and only non-negative amounts are added, so they stay in 0..127.
         */
        private var flowCounter: Int = 0
        private var flowToggle: Int = 0
        private var decodeKey: Long = 0L

        /**
         * initTables runs before the counters are reset, so the table and seed exist before any
         * decode call.
         */
        init {
            initTables()
            decodeCounter = 0
            decodeToggle = 1
            flowCounter = 0
            flowToggle = 1
            decodeKey = 5906497972734608159L
        }

        private fun initTables() {
            decodeTable = byteArrayOf()
            decodeSeed = 212
        }

        // Decodes a protected string; each character is transformed and the state advanced
        // through helper methods resolved reflectively and cached in ReflectionCache.
        private fun decodeString(encoded: String?, key: Int, out: Array<Any?>) {
            // Entry step: the counter plus a fixed amount, with decodeToggle taking the result
            // modulo 128.
            val entry = decodeCounter + 69
            decodeToggle = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            val chars: CharArray?
            if (encoded != null) {
                chars = encoded.toCharArray()
                val step = decodeToggle + 113
                decodeCounter = step % 128
                val parity = step % 2
            } else {
                chars = null
            }
            // One CipherState carries the key and the running index, and it is passed as both
            // arguments to each reflective helper.
            val state = CipherState()
            state.key = key
            // A null encoded string fails here with NullPointerException, before any helper is
            // called.
            val length = chars!!.size
            // Holds one long per input character; the first loop fills it and the second loop
            // narrows each value to a char.
            val decoded = LongArray(length)
            state.index = 0
            try {
                // The loop never increments state.index itself and relies on the advance helper to
                // move it, so it ends only when that helper does.
                while (state.index < chars.size) {
                    val position = state.index
                    val step = decodeCounter + 67
                    decodeToggle = step % 128
                    if (step % 2 == 0) {
                        val char = chars[position]
                        // Both branches use the same two cache keys, so whichever branch misses
                        // first loads and stores the method and later characters reuse it.
                        val methods = ReflectionCache.values
                        var transform = methods.get(-629572220)
                        if (transform == null) {
                            transform = (ReflectionCache.loadClass(
                                3532 - (ViewConfiguration.getScrollBarSize() shr 8),
                                (Color.green(0) + 51161).toChar(),
                                Color.red(0) + 44
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            methods.put(-629572220, transform)
                        }
                        val longValue = (transform as Method).invoke(null, char.code, state, state) as Long
                        // This branch multiplies the helper's result by decodeKey ORed with a
                        // constant; the other branch XORs it with decodeKey XOR that constant.
                        decoded[position] = longValue * (decodeKey or 0xc75daf36f0076a9fuL.toLong())
                        var advance = methods.get(1673067087)
                        if (advance == null) {
                            val typeKey = 3073 - TextUtils.getCapsMode("", 0, 0)
                            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ReflectionCache.loadClass(
                                typeKey,
                                (47206 - actionKeyTimeout.compareTo(0L)).toChar(),
                                (Process.myPid() shr 22) + 39
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // The advance helper's method name is the string decodeBytes writes
                            // into name[0].
                            decodeBytes(0, 0, 0, name)
                            advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods.put(1673067087, advance)
                        }
                        (advance as Method).invoke(null, state, state)
                    } else {
                        val char = chars[position]
                        val methods = ReflectionCache.values
                        var transform = methods.get(-629572220)
                        if (transform == null) {
                            transform = (ReflectionCache.loadClass(
                                3532 - TextUtils.getOffsetAfter("", 0),
                                (51160 - TextUtils.lastIndexOf("", '0')).toChar(),
                                44 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            methods.put(-629572220, transform)
                        }
                        val longValue = (transform as Method).invoke(null, char.code, state, state) as Long
                        decoded[position] = longValue xor (decodeKey xor 0xc75daf36f0076a9fuL.toLong())
                        var advance = methods.get(1673067087)
                        if (advance == null) {
                            val type = ReflectionCache.loadClass(
                                3073 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                (Process.getGidForName("") + 47206).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 39
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods.put(1673067087, advance)
                        }
                        (advance as Method).invoke(null, state, state)
                    }
                }
                // Second pass: each long is truncated to Int and then to Char, so only its low 16
                // bits survive.
                val result = CharArray(length)
                state.index = 0
                while (state.index < chars.size) {
                    val position = state.index
                    result[position] = decoded[position].toInt().toChar()
                    val methods = ReflectionCache.values
                    var advance = methods.get(1673067087)
                    if (advance == null) {
                        val typeKey = (ViewConfiguration.getJumpTapTimeout() shr 16) + 3073
                        val typeChar = (TextUtils.lastIndexOf("", '0', 0) + 47206).toChar()
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ReflectionCache.loadClass(typeKey, typeChar, packedPosition.compareTo(0L) + 40) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods.put(1673067087, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                }
                // The result goes back through the out array, which the caller reads at index 0.
                out[0] = String(result)
            } catch (e: Throwable) {
                // Method.invoke wraps helper exceptions in InvocationTargetException; rethrowing
                // the cause surfaces the helper's own exception instead of the wrapper.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }

        // Builds a short string from the decode table.
        private fun decodeBytes(lengthSeed: Int, offsetSeed: Short, valueSeed: Int, out: Array<Any?>) {
            // Output length is 1 - 4*lengthSeed, so lengthSeed 0 gives one byte. Each later byte
            // is the previous value minus table[offset], starting at offset 4 - 4*offsetSeed.
            var value = valueSeed * 2 + 119
            val length = 1 - lengthSeed * 4
            var offset = 4 - offsetSeed * 4
            val table = decodeTable
            val bytes = ByteArray(length)
            var index: Int
            // With no table, the start value is recomputed from the length and the starting
            // offset, and the offset moves forward by one.
            if (table == null) {
                val start = offset
                index = 0
                offset++
                value = length + -start
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                if (++index == length) {
                    // The deprecated (bytes, hibyte) String constructor with hibyte 0 maps each
                    // byte b to the char (b and 0xff), giving chars 0..255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val delta = table!![offset]
                offset++
                value += -delta
            }
        }
    }

    /**
     * Builds a fresh instance through create and drives its first step by resuming it with
     * Result.success(Unit); the return value is whatever invokeSuspend returns.
     */
    private fun runSuspend(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val step = flowCounter + 35
        flowToggle = step % 128
        val odd = if (step % 2 == 0) 0 else 1
        val result = (create(scope, continuation) as LicenseCheckCoroutine).invokeSuspend(Result.success<Any?>(Unit))
        if (odd != 1) {
            val crash = 4 / 0
        }
        return result
    }

    /**
     * The first argument, the coroutine scope, is ignored; only the completion is wrapped in the
     * new instance.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val coroutine = LicenseCheckCoroutine(request, completion as Continuation<in LicenseCheckCoroutine>)
        val step = flowCounter + 5
        flowToggle = step % 128
        if (step % 2 == 0) {
            val crash = 71 / 0
            return coroutine as Continuation<Unit>
        }
        return coroutine as Continuation<Unit>
    }

    /**
     * Function2 entry point: it casts the untyped scope and completion and hands them to
     * runSuspend.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? {
        val entry = flowToggle + 87
        flowCounter = entry % 128
        val parity = entry % 2
        val result = runSuspend(scope as CoroutineScope, completion as Continuation<Unit>)
        val exit = flowToggle + 3
        flowCounter = exit % 128
        if (exit % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Resumes the state machine. From label 0 it finishes in one step without suspending.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val entry = flowCounter + 93
        flowToggle = entry % 128
        val parity = entry % 2
        // Only the initial state is valid; any other state is rejected.
        if (label == 0) {
            // If the coroutine was resumed with a failure, the exception is rethrown here before
            // any dispatch happens.
            result.throwOnFailure()
            // The dispatch result is treated as an optional Deferred, and only a non-null result
            // leads to the hint update.
            if (LivenessController.dispatch(
                    arrayOf<Any?>(request),
                    -2089578332,
                    2089578336,
                    System.currentTimeMillis().toInt()
                ) as Deferred<*>? != null
            ) {
                // Sets the action's hint to the license-check-after-capture string; the trailing 2
                // and null match the form of a Kotlin default-argument call.
                HintDefaultsKt.updateHintDefaults(request.getAction(), R.string.action_hint_license_check_after_capture, null, 2, null)
            }
            val exit = flowToggle + 107
            flowCounter = exit % 128
            val exitParity = exit % 2
            // Returning Unit rather than a suspension marker completes the coroutine immediately.
            return Unit
        }
        // For any state other than 0, the error text comes from decodeString, using a key derived
        // from getPackedPositionGroup(0L) plus a constant, and is interned before being thrown as
        // IllegalStateException.
        val messageKey = ExpandableListView.getPackedPositionGroup(0L) + 65519
        val decoded = arrayOfNulls<Any>(1)
        decodeString("", messageKey, decoded)
        val message = (decoded[0] as String).intern()
        throw IllegalStateException(message)
    }
}
