// SuspendLambda and throwOnFailure are internal to the Kotlin standard library.
@file:Suppress(
    "INVISIBLE_MEMBER",
    "INVISIBLE_REFERENCE",
    "EXPOSED_SUPER_CLASS",
    "UNCHECKED_CAST",
    "DIVISION_BY_ZERO",
    "DEPRECATION"
)

package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.liveness.dorothy.presentation.DorothyActivity

import java.lang.reflect.Method

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure

import kotlinx.coroutines.CoroutineScope
import io.unico.internal.BlowfishMath

private const val decodeKey: Int = 210

/**
 * stateA and stateB are only written inside decodeString, each from the other plus a constant and
 * reduced modulo 128, so once written from non-negative values they stay in 0..127; their parity
 * chooses branches.
 */
private var stateA: Int = 0
private var stateB: Int = 1
/**
 * callCounter and callParity are rewritten from each other in the same modulo-128 way by invoke,
 * invokeScoped, create and invokeSuspend, so the branch each call takes depends on the calls made
 * before it.
 */
private var callCounter: Int = 0
private var callParity: Int = 1
/**
 * Each word here is passed through a reflected one-argument int method before being used as a
 * subkey; the array must hold at least 18 words because the rounds read subkeys[0] through
 * subkeys[17].
 */
private var keyWords: IntArray? = intArrayOf()
/**
 * Read by decodeChunk as a list of byte differences; when it is null, decodeChunk takes a
 * different starting value and index.
 */
private var decodeTable: ByteArray? = byteArrayOf()

/**
 * Suspend lambda of arity two (scope and continuation) whose body shows the try-again screen on
 * the capture controller's activity, wiring that screen's callback to retryCapture.
 */
internal class TryAgainCoroutine(
    private var capture: CaptureController,
    completion: Continuation<in TryAgainCoroutine>?
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    // Nothing shown ever changes this from 0; invokeSuspend runs the screen step only at 0, and
    // any other value leads to the exception path.
    private var label: Int = 0

    // Builds a fresh coroutine through create and runs its body at once with a successful Unit
    // result, returning whatever invokeSuspend returns, which is Unit on the screen path.
    private fun invokeScoped(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        // callParity keeps step modulo 128, and an even step sets trapFlag; for example,
        // callCounter 1 gives step 52 and trapFlag 1. The flag is tested only after the body has
        // already run.
        val step = callCounter + 51
        callParity = step % 128
        val trapFlag = if (step % 2 == 0) 1 else 0
        val result = (create(scope, continuation) as TryAgainCoroutine).invokeSuspend(Result.success(Unit))
        if (trapFlag == 1) {
            // Deliberately raises ArithmeticException on this path.
            val trap = 55 / 0
        }
        return result
    }

    // Copies capture into a new instance bound to the given completion; value, the scope, is not
    // kept. With callCounter 0, step is 99, which is odd, so the inner choice yields 90 and the
    // coroutine is returned; an even step ends in NullPointerException.
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val coroutine = TryAgainCoroutine(capture, completion as Continuation<in TryAgainCoroutine>)
        val step = callCounter + 99
        callParity = step % 128
        if ((if (step % 2 == 0) 51 else 90) != 51) {
            return coroutine as Continuation<Unit>
        }
        throw NullPointerException()
    }

    // Function2 entry point; p1 must be a CoroutineScope and p2 a Continuation, otherwise the
    // casts throw ClassCastException. For example, callParity 52 gives step 93, which is odd, so
    // trapFlag is 79.
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val step = callParity + 41
        callCounter = step % 128
        val trapFlag = if (step % 2 != 0) 79 else 29
        val result = invokeScoped(p1 as CoroutineScope, p2 as Continuation<Unit>)
        if (trapFlag == 79) {
            // Deliberately raises ArithmeticException on this path.
            val trap = 75 / 0
        }
        return result
    }

    // The main path runs only when callParity + 15 is even; for example, callParity 99 gives 114.
    // An odd step throws NullPointerException before label is checked.
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val step = callParity + 15
        callCounter = step % 128
        if ((if (step % 2 != 0) 1 else 0) != 1) {
            if (label == 0) {
                // Rethrows the exception carried by a failed result before any UI work, so a
                // failed resume never reaches the screen.
                result.throwOnFailure()
                val activity: DorothyActivity = this.capture.activity
                // Copied to a local so the lambda keeps the controller held at this moment, even
                // if the var field is reassigned later.
                val capture = this.capture
                // When retryCapture runs is left to showTryAgainScreen; this method only hands it
                // the callback and returns Unit.
                activity.showTryAgainScreen { capture.retryCapture() }
                val unit = Unit
                val exitStep = callParity + 115
                callCounter = exitStep % 128
                return unit
            }
            // A label other than 0 ends in IllegalStateException, whose message decodeString
            // builds; intern returns the canonical instance of that string.
            val encoded = intArrayOf()
            // For any scroll-bar size below 256, the shift yields 0, so length is 47.
            val length = 47 - (ViewConfiguration.getScrollBarSize() shr 8)
            val out = arrayOfNulls<Any>(1)
            decodeString(encoded, length, out)
            val message = (out[0] as String).intern()
            throw IllegalStateException(message)
        }
        throw NullPointerException()
    }

    companion object {
        // Decrypts 32-bit words block by block; round helpers are resolved by reflection and cached.
        private fun decodeString(encoded: IntArray, length: Int, out: Array<Any?>) {
            // CipherState carries left, right and index, and is passed by reference to the
            // reflected helpers; this method sets index only to 0, so the block loop depends on
            // index being advanced elsewhere.
            val state = CipherState()
            val block = CharArray(4)
            // Holds two chars per encoded word, because each pair of words yields four 16-bit
            // chars.
            val decoded = CharArray(encoded.size * 2)
            var source = keyWords
            if (source != null) {
                val wordCount = source.size
                val copy = IntArray(wordCount)
                var pos = 0
                // Runs while pos < wordCount; each pass transforms one word through the cached
                // reflected method.
                while ((if (pos < wordCount) 0 else 1) != 1) {
                    val step = stateA + 115
                    stateB = step % 128
                    if (step % 2 == 0) {
                        val word = source[pos]
                        val value = try {
                            val args = arrayOf<Any?>(word)
                            val values = ReflectionCache.values
                            // The Method is cached in ReflectionCache.values under a fixed key; on
                            // the first miss, its class is loaded, its name is built by
                            // decodeChunk, and it is stored, so later words reuse it without
                            // another lookup.
                            var method: Any? = values.get(-414434691)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", '0') + 2212,
                                    35 - TextUtils.indexOf("", "", 0),
                                    (android.os.Process.getGidForName("") + 6494).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val zeroCopy: Byte = zero
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(zero, zeroCopy.toShort(), zeroCopy.toInt(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                values.put(-414434691, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            // Reflection wraps the helper's exception in
                            // InvocationTargetException; throwing the cause surfaces the original,
                            // and e itself is thrown when there is no cause.
                            throw e.cause ?: e
                        }
                        copy[pos] = value
                        pos = pos ushr 1
                    } else {
                        val word = source[pos]
                        val value = try {
                            val args = arrayOf<Any?>(word)
                            val values = ReflectionCache.values
                            var method: Any? = values.get(-414434691)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2211,
                                    TextUtils.lastIndexOf("", '0') + 36,
                                    (Color.blue(0) + 6493).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val zeroCopy: Byte = zero
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(zero, zeroCopy.toShort(), zeroCopy.toInt(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                values.put(-414434691, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy[pos] = value
                        pos++
                    }
                }
                // After this point source is used only for its length at count, and the subkeys
                // come from the second pass over keyWords.
                source = copy
            }
            val count = source!!.size
            val subkeys = IntArray(count)
            var keys = keyWords
            if (keys != null) {
                val step = stateB + 83
                stateA = step % 128
                val keyCount = keys.size
                val keyCopy = IntArray(keyCount)
                // Each key word is transformed by the same cached method as above, and the result
                // is stored in a new array, so keyWords itself is left unchanged.
                for (k in 0 until keyCount) {
                    val word = keys[k]
                    val value = try {
                        val args = arrayOf<Any?>(word)
                        val values = ReflectionCache.values
                        var method: Any? = values.get(-414434691)
                        if (method == null) {
                            val offset = TextUtils.getOffsetBefore("", 0) + 2211
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val cls = ReflectionCache.loadClass(
                                offset,
                                36 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                (6493 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val zeroCopy: Byte = zero
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(zero, zeroCopy.toShort(), zeroCopy.toInt(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values.put(-414434691, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    keyCopy[k] = value
                }
                keys = keyCopy
            }
            // Copies count transformed keys into subkeys; keys and source both come from keyWords,
            // so their lengths agree.
            System.arraycopy(keys, 0, subkeys, 0, count)
            state.index = 0
            while (true) {
                var index = state.index
                // Stops once index reaches encoded.size and keeps the first length chars, which
                // requires decoded to hold at least length chars.
                if ((if (index < encoded.size) 0 else 1) != 0) {
                    out[0] = String(decoded, 0, length)
                    return
                }
                val step = stateB + 57
                stateA = step % 128
                // Two ints are split into four 16-bit chars, taking the high half with shr 16 and
                // the low half by truncation; for example, 0x12345678 gives 0x1234 and 0x5678.
                // Because the block reads encoded[index + 1], encoded must have an even length.
                block[0] = (encoded[index] shr 16).toChar()
                block[1] = encoded[index].toChar()
                block[2] = (encoded[index + 1] shr 16).toChar()
                index++
                block[3] = encoded[index].toChar()
                // Rebuilds the two 32-bit halves from the four chars; after truncation this equals
                // the original pair of words.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // Paired with the reverse call after the rounds, so every block's 16 rounds are
                // bracketed by the same two calls.
                BlowfishMath.reverse(subkeys)
                val roundStep = stateA + 123
                stateB = roundStep % 128
                // Each round XORs left with subkeys[round], mixes it through roundFunction, and
                // lets the reflected helper produce the new right; then the halves swap.
                for (round in 0 until 16) {
                    val roundCounter = stateB + 57
                    stateA = roundCounter % 128
                    state.left = state.left xor subkeys[round]
                    val mixed = BlowfishMath.roundFunction(state.left)
                    val value = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        val values = ReflectionCache.values
                        var method: Any? = values.get(-264183923)
                        if (method == null) {
                            val offset = TextUtils.indexOf("", "") + 2337
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val cls = ReflectionCache.loadClass(
                                offset,
                                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 38,
                                (45425 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            // The name is built with s = 0x39, which differs from the per-word
                            // lookup that uses s = 0.
                            decodeChunk(zero, (zero.toInt() or 0x39).toByte().toShort(), zero.toInt(), name)
                            method = cls.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            values.put(-264183923, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                // Undoes the final swap, then whitens: right is XORed with subkeys[16] and left
                // with subkeys[17].
                val lastLeft = state.left
                state.left = state.right
                val swappedLeft = state.left
                state.right = lastLeft
                val outRight = lastLeft xor subkeys[16]
                state.right = outRight
                val outLeft = swappedLeft xor subkeys[17]
                state.left = outLeft
                // ushr keeps the top half unsigned, so a negative outLeft still yields a 16-bit
                // char value.
                block[0] = (outLeft ushr 16).toChar()
                block[1] = outLeft.toChar()
                block[2] = (outRight ushr 16).toChar()
                block[3] = outRight.toChar()
                BlowfishMath.reverse(subkeys)
                val position = state.index
                // A block at position i fills decoded[2i] through decoded[2i + 3], so blocks
                // overlap unless index advances by two per block.
                decoded[position * 2] = block[0]
                decoded[(position * 2) + 1] = block[1]
                decoded[(position * 2) + 2] = block[2]
                decoded[(position * 2) + 3] = block[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val values = ReflectionCache.values
                    var method: Any? = values.get(-1207453755)
                    if (method == null) {
                        val offset = View.MeasureSpec.makeMeasureSpec(0, 0) + 2754
                        val span = Color.rgb(0, 0, 0) + 16777261
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val cls = ReflectionCache.loadClass(
                            offset,
                            span,
                            (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val two = (zero + 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(zero, two.toShort(), (two - 2).toByte().toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-1207453755, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val loopStep = stateB + 73
                stateA = loopStep % 128
            }
        }

        // Builds a short string by walking decodeTable; each byte becomes one char.
        private fun decodeChunk(b: Byte, s: Short, i: Int, objArr: Array<Any?>) {
            // The first byte is s + 65, and index starts at 4 - 2b; with i = 0, size is 1, so the
            // loop writes that one byte and returns without reading the table.
            var value = s + 65
            val table: ByteArray? = decodeTable
            val size = 1 - i * 2
            var index = 4 - b * 2
            val bytes = ByteArray(size)
            var pos: Int
            if (table == null) {
                // Without a table, the start becomes size minus the value, and the index moves one
                // further.
                value = -value + size
                index++
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                val next = pos + 1
                // Each byte is the running value truncated to eight bits, and the next value
                // subtracts the current table byte; for example, 70 with a table byte of 3 gives
                // 67.
                bytes[pos] = value.toByte()
                if (next == size) {
                    // ISO-8859-1 maps each byte to the char with the same code in 0..255, so the
                    // string has exactly size chars.
                    objArr[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value = -table!![index] + value
                index++
                pos = next
            }
        }
    }
}
