/*
 * Runs a coroutine body that blocks on a ListenableFuture of ProcessCameraProvider and returns the
 * provider when the label is 0 and the counter parity allows it. invoke casts its two arguments to
 * a scope and a continuation and passes them to execute. execute builds a fresh instance through
 * create and drives invokeSuspend directly with a successful Unit result. The companion counters
 * stateIndex and stateIndexNext are shared by every instance, are updated modulo 128 on each call,
 * and their parity picks the branch taken. On the other label path, invokeSuspend builds a message
 * with decryptChars and throws it as an IllegalStateException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.common.util.concurrent.ListenableFuture
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache

/**
 * The arity 2 passed to SuspendLambda matches the two-argument invoke, which receives a scope and
 * a continuation. The future is handed unchanged to each instance made by create.
 */
internal class InstantiateVerticalPosition(
    private val future: ListenableFuture<ProcessCameraProvider>,
    continuation: Continuation<in InstantiateVerticalPosition>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    // Resume label of the coroutine; only the initial state 0 is valid
    private var label = 0

    /**
     * The new instance from create is run at once with Result.success(Unit), so the caller gets
     * the provider or whatever invokeSuspend throws. No suspension marker is checked. For example,
     * stateIndex 40 sets stateIndexNext to (40 + 97) % 128 = 9 before the call.
     */
    private fun execute(scope: CoroutineScope, continuation: Continuation<in ProcessCameraProvider>): Any? {
        stateIndexNext = (stateIndex + 97) % 128
        val result = (create(scope, continuation) as InstantiateVerticalPosition)
            .invokeSuspend(Result.success(Unit))
        stateIndex = (stateIndexNext + 21) % 128
        return result
    }

    /**
     * The value argument is ignored. The copy starts at label 0 with completion as its parent, and
     * stateIndexNext advances by 75 modulo 128.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = InstantiateVerticalPosition(
            future,
            completion as Continuation<in InstantiateVerticalPosition>
        )
        stateIndexNext = (stateIndex + 75) % 128
        return lambda as Continuation<Unit>
    }

    /**
     * The parity of stateIndex + 75 selects the path. With stateIndex 0, i is 75 and odd, so
     * branch is 61 and execute's result is returned. With stateIndex 1, i is 76 and even, so
     * execute runs and then a NullPointerException is thrown.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val i = stateIndex + 75
        stateIndexNext = i % 128
        val branch = if (i % 2 == 0) 75 else 61
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<in ProcessCameraProvider>
        if (branch != 75) {
            return execute(scope, continuation)
        }
        execute(scope, continuation)
        throw NullPointerException()
    }

    /**
     * stateIndex is set from stateIndexNext + 7 before anything else. With stateIndexNext 1, i is
     * 8 and even, so the label check runs, while an odd i goes straight to the
     * NullPointerException.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val i = stateIndexNext + 7
        stateIndex = i % 128
        if (i % 2 == 0) {
            if (label == 0) {
                // Any exception carried in result is rethrown before the future is touched.
                result.throwOnFailure()
                // get blocks the calling thread until the future completes. It rethrows a failed
                // future as ExecutionException and an interrupted wait as InterruptedException.
                val provider = future.get()
                stateIndex = (stateIndexNext + 97) % 128
                return provider
            }
            val encrypted = intArrayOf()
            val elapsedCpuTime = Process.getElapsedCpuTime()
            // The count comes from the sign of elapsed CPU time: positive gives 47, zero gives 48
            // and negative gives 49. decryptChars uses it as the number of output chars to keep.
            val count = 48 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
            val out = arrayOfNulls<Any>(1)
            decryptChars(encrypted, count, out)
            throw IllegalStateException((out[0] as String).intern())
        }
        throw NullPointerException()
    }

    companion object {

        /**
         * The byte table read by decodeBytes, assigned by initKeys during companion
         * initialisation.
         */
        private var keyBytes: ByteArray? = null

        private var keyOffset = 0

        /**
         * callCounter is only read, and callCounterNext is rewritten modulo 128 on each loop pass
         * of decryptChars. The parity of callCounter + 15 picks the inner branch.
         */
        private var callCounter = 0

        private var callCounterNext = 0

        // Counters driving the control-flow checks of the instance methods
        private var stateIndex = 0

        private var stateIndexNext = 0

        /**
         * The key table that decryptChars converts entry by entry through a reflected method
         * before building its subkeys.
         */
        private var encryptedInts: IntArray? = null

        init {
            // initKeys runs first, so keyBytes is assigned before any decodeBytes call made
            // through the methods.
            initKeys()
            callCounter = 0
            callCounterNext = 1
            stateIndex = 0
            stateIndexNext = 1
            encryptedInts = intArrayOf()
        }

        // Decrypts pairs of ints with a 16-round Feistel scheme using 18 subkeys
        private fun decryptChars(ints: IntArray, count: Int, out: Array<Any?>) {
            // tracker carries the left and right halves and the round index. It is passed into the
            // reflected calls, which receive the same object in several argument slots.
            val tracker = CipherState()

            val chars = CharArray(4)
            // Each int yields two 16-bit chars, so a pair of ints fills four result slots.
            val result = CharArray(ints.size * 2)
            var keys = encryptedInts
            if (keys != null) {
                val i1 = callCounter + 31
                callCounterNext = i1 % 128
                val length: Int
                val decoded: IntArray
                if (i1 % 2 == 0) {
                    length = keys.size
                    decoded = IntArray(length)
                } else {
                    length = keys.size
                    decoded = IntArray(length)
                }
                var index = 0
                while (index < length) {
                    val raw = keys[index]
                    val value = try {
                        val args = arrayOf<Any?>(raw)
                        val cache = ReflectionCache.values
                        // The Method is stored in ReflectionCache.values under a fixed key. The
                        // class load, name decoding and getMethod happen only while that slot is
                        // empty, and later passes reuse the stored method.
                        var method = cache[-681077251]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                1252 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                View.resolveSize(0, 0).toChar(),
                                36 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>
                            val seed: Byte = 1
                            val nameLength = (seed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(seed, nameLength.toInt(), (nameLength - 1).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-681077251] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Rethrowing the cause unwraps the reflection wrapper, so the invoked
                        // method's own exception reaches the caller.
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index++
                    callCounterNext = (callCounter + 71) % 128
                }
                keys = decoded
            }

            // The subkey array takes its size from the first converted table. The second
            // conversion below supplies its contents.
            val length = keys!!.size
            val keyCopy = IntArray(length)
            var sourceKeys = encryptedInts
            if (sourceKeys != null) {
                val sourceLength = sourceKeys.size
                val decodedSource = IntArray(sourceLength)
                callCounterNext = (callCounter + 33) % 128
                var index = 0
                while (index < sourceLength) {
                    val i4 = callCounter + 15
                    callCounterNext = i4 % 128
                    // Both branches convert the same entry with the same cached method and differ
                    // only in their loadClass argument expressions. The odd branch advances index
                    // by one, and the other leaves it as it is.
                    if (i4 % 2 != 0) {
                        val raw = sourceKeys[index]
                        val value = try {
                            val args = arrayOf<Any?>(raw)
                            val cache = ReflectionCache.values
                            var method = cache[-681077251]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    KeyEvent.keyCodeFromString("") + 1252,
                                    (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                                    KeyEvent.getDeadChar(0, 0) + 36
                                ) as Class<*>
                                val seed: Byte = 1
                                val nameLength = (seed - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(seed, nameLength.toInt(), (nameLength - 1).toByte().toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-681077251] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedSource[index] = value
                        index++
                    } else {
                        val raw = sourceKeys[index]
                        val value = try {
                            val args = arrayOf<Any?>(raw)
                            val cache = ReflectionCache.values
                            var method = cache[-681077251]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    1251 - ImageFormat.getBitsPerPixel(0),
                                    (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                    Color.rgb(0, 0, 0) + 16777252
                                ) as Class<*>
                                val seed: Byte = 1
                                val nameLength = (seed - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(seed, nameLength.toInt(), (nameLength - 1).toByte().toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-681077251] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedSource[index] = value
                        index = index ushr 0
                    }
                }
                sourceKeys = decodedSource
            }

            // keyCopy gets its own copy of length entries, so the per-pair reversals work on
            // keyCopy and not on the converted table.
            System.arraycopy(sourceKeys, 0, keyCopy, 0, length)

            tracker.round = 0
            // The loop body never increments tracker.round itself. Progress depends on the
            // reflected call at the end of each iteration, which receives tracker.
            while (tracker.round < ints.size) {
                val position = tracker.round
                callCounterNext = (callCounter + 39) % 128
                // Two ints are split into four 16-bit chars and rebuilt into 32-bit halves. For
                // example, 0x00410042 gives chars 0x0041 and 0x0042 and a left half of 0x00410042.
                chars[0] = (ints[position] shr 16).toChar()
                chars[1] = ints[position].toChar()
                chars[2] = (ints[position + 1] shr 16).toChar()
                chars[3] = ints[position + 1].toChar()
                tracker.left = (chars[0].code shl 16) + chars[1].code
                tracker.right = (chars[2].code shl 16) + chars[3].code
                // reverse is applied to keyCopy once before the rounds and once after the output
                // chars are formed, for every pair.
                BlowfishMath.reverse(keyCopy)

                for (step in 0 until 16) {
                    // Each of the 16 rounds XORs left with subkey step and passes it through
                    // roundFunction. It then gets the next right half from the reflected call and
                    // moves the old right half into left.
                    tracker.left = tracker.left xor keyCopy[step]
                    val mixed = BlowfishMath.roundFunction(tracker.left)
                    val next = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = tracker
                        args[2] = tracker
                        args[1] = mixed
                        args[0] = tracker
                        val cache = ReflectionCache.values
                        var method = cache[1894457693]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                932 - TextUtils.indexOf("", '0', 0),
                                (58112 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                52 - KeyEvent.keyCodeFromString("")
                            ) as Class<*>
                            val seed: Byte = 0
                            val nameLength = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(seed, nameLength.toInt(), (nameLength - 1).toByte().toInt(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[1894457693] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    tracker.left = tracker.right
                    tracker.right = next
                }

                // This step undoes the swap from the last round and whitens with the two remaining
                // subkeys. If the loop ends with left a and right b, finalRight is a xor
                // keyCopy[16] and finalLeft is b xor keyCopy[17].
                val previousLeft = tracker.left
                tracker.left = tracker.right
                val previousRight = tracker.left
                tracker.right = previousLeft
                val finalRight = previousLeft xor keyCopy[16]
                tracker.right = finalRight
                val finalLeft = previousRight xor keyCopy[17]
                tracker.left = finalLeft
                // ushr keeps the high 16 bits unsigned, so each half splits cleanly into two
                // chars.
                chars[0] = (finalLeft ushr 16).toChar()
                chars[1] = finalLeft.toChar()
                chars[2] = (finalRight ushr 16).toChar()
                chars[3] = finalRight.toChar()
                BlowfishMath.reverse(keyCopy)
                val offset = tracker.round
                // The pair read from int index r is written to chars 2r through 2r+3 of result.
                result[offset * 2] = chars[0]
                result[offset * 2 + 1] = chars[1]
                result[offset * 2 + 2] = chars[2]
                result[offset * 2 + 3] = chars[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = tracker
                    args[0] = tracker
                    val cache = ReflectionCache.values
                    var method = cache[-1141147772]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (Process.myTid() shr 22) + 200,
                            TextUtils.indexOf("", "", 0, 0).toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 45
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1141147772] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // count must not exceed result.size, which is ints.size * 2, or the String constructor
            // throws.
            out[0] = String(result, 0, count)
        }

        /**
         * The method builds length * 3 + 1 bytes. The first byte is 117 minus seed, and each later
         * byte subtracts keyBytes at an index that starts at offset + 4 and is pre-incremented.
         * The bytes are read as ISO-8859-1. With length 0, a single byte is written and the method
         * returns before the table is read.
         */
        private fun decodeBytes(seed: Byte, length: Int, offset: Int, out: Array<Any?>) {
            val source = keyBytes
            var index = offset + 4
            var value = 117 - seed
            val size = length * 3 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var position: Int
            if (source == null) {
                // Without a table, the starting value becomes last minus index instead of 117
                // minus seed.
                value = last + -index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                index++
                value += -source!![index]
            }
        }

        private fun initKeys() {
            // keyBytes and keyOffset are assigned here, once, from the companion init block.
            keyBytes = byteArrayOf()
            keyOffset = 70
        }
    }
}
