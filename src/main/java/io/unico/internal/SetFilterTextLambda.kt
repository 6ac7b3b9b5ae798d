/*
 * Turns a TensorImage into a cold Flow of FilterResult through a two-argument suspend lambda.
 * invoke hands the image and a continuation to runFlow, which uses create to build a fresh
 * instance holding the image in input and runs its invokeSuspend once. That flow analyzes the
 * image with FrameAnalyzer, routes upstream errors to FrameErrorHandler, passes each result to
 * FrameResultHandler and expands it through FrameResultMapper. Companion counters parityA and
 * parityB are shared by every instance and choose each method's branch, while decodeString and
 * decodeKeyName build strings at run time from helper methods found by reflection and cached in
 * ReflectionCache.values.
 */
@file:Suppress(
    "INVISIBLE_MEMBER",
    "INVISIBLE_REFERENCE",
    "UNCHECKED_CAST",
    "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
    "DEPRECATION"
)

package io.unico.internal

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import org.tensorflow.lite.support.image.TensorImage
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Arity 2 passed to SuspendLambda matches Function2; owner is copied into every instance made by
 * create, so the analyzer, handler and mapper all work against the same FrameAnalyzer.
 */
internal class SetFilterTextLambda(
    private val owner: FrameAnalyzer,
    continuation: Continuation<in SetFilterTextLambda>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Resume label checked by invokeSuspend; nothing here changes it from 0, so the first-entry
     * path is the one that builds the flow.
     */
    private var state: Int = 0

    /**
     * Set by create and cast to TensorImage in invokeSuspend, so a value of any other type fails
     * there with ClassCastException.
     */
    private var input: Any? = null

    /**
     * Runs the new instance to completion in one step and returns the flow directly instead of
     * suspending. With parityB at its start value 1, parity is 126, parityA becomes 126 and odd is
     * false, so the returning branch is taken.
     */
    private fun runFlow(image: TensorImage, continuation: Continuation<in Flow<FilterResult>>): Any? {
        val parity = parityB + 125
        parityA = parity % 128
        val odd = parity % 2 != 0
        val lambda = create(image, continuation) as SetFilterTextLambda
        if (!odd) {
            return lambda.invokeSuspend(Result.success(Unit))
        }
        lambda.invokeSuspend(Result.success(Unit))
        throw NullPointerException()
    }

    /**
     * Each call makes a new instance bound to the given completion and leaves this one untouched;
     * with parityB at 1 the sum is 74, which is even, so the new instance is returned.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = SetFilterTextLambda(owner, completion as Continuation<Any?>)
        lambda.input = value
        val parity = parityB + 73
        parityA = parity % 128
        if (parity % 2 == 0) {
            return lambda as Continuation<Unit>
        }
        throw NullPointerException()
    }

    public override operator fun invoke(p1: Any?, p2: Any?): Any? {
        val parity = parityB + 47
        parityA = parity % 128
        val flow = runFlow(p1 as TensorImage, p2 as Continuation<in Flow<FilterResult>>)
        // The last write to parityA before this line is (parityB + 5) % 128 in invokeSuspend, so
        // an odd parityB gives an even parityA, an odd next and a new odd parityB, for example 1,
        // then 6, then 95. While parityB stays odd, the even checks in runFlow, create and
        // invokeSuspend all take their returning branches and the flow comes back here.
        val next = parityA + 89
        parityB = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return flow
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val parity = parityB + 121
        parityA = parity % 128
        if (parity % 2 == 0) {
            if (state == 0) {
                // Rethrows the exception held by a failed Result before any work starts; runFlow
                // always passes a success.
                result.getOrThrow()
                val image = input as TensorImage
                // FrameAnalyzer.analyze runs eagerly while the flow is being built, and flowOf
                // then emits its single value. Because catch only handles exceptions thrown
                // upstream during collection, an exception from analyze itself leaves
                // invokeSuspend directly instead of reaching FrameErrorHandler.
                val flow = flowOf(FrameAnalyzer.analyze(owner, image)).conflate().catch(FrameErrorHandler(null))
                // onEach runs FrameResultHandler on each result before it moves downstream; none
                // of these handlers run until the returned flow is collected.
                val flow1 = flow.onEach(FrameResultHandler(owner, null))
                // flatMapConcat turns each result into an inner flow through FrameResultMapper,
                // which also receives the image, and collects those inner flows one after another,
                // so their output keeps the order of the results.
                val flow2 = flow1.flatMapConcat(FrameResultMapper(owner, image, null))
                val next = parityB + 5
                parityA = next % 128
                if (next % 2 == 0) {
                    return flow2
                }
                throw NullPointerException()
            }
            // Reached for a nonzero state: the message is produced by decodeString into the
            // one-slot out array and thrown as IllegalStateException.
            val shift = 127 - Drawable.resolveOpacity(0, 0)
            val out = arrayOfNulls<Any>(1)
            decodeString(null, null, shift, "", out)
            throw IllegalStateException((out[0] as String).intern())
        }
        throw NullPointerException()
    }

    private companion object {
        /**
         * Branch counter pair for decodeString, kept in the range 0 to 127.
         */
        private var decodeParityA = 0

        private var decodeParityB = 1

        /**
         * Shared by all instances and by every call of invoke, runFlow, create and invokeSuspend.
         */
        private var parityA = 0

        private var parityB = 1

        /**
         * Together with useForward, selects the decoding path; with useForward true, decodeString
         * takes the byte loop at the end.
         */
        private var usePlainOrder = true

        private var useForward = true

        /**
         * Passed to a reflected method to derive the seed subtracted from decoded chars.
         */
        private var seedKey = -1725735229

        private var charTable: CharArray? = CharArray(0)

        /**
         * Source of the differences between consecutive bytes built by decodeKeyName.
         */
        private var keyBytes: ByteArray? = ByteArray(0)

        // Decodes an obfuscated string through the character table; the result is stored in result[0].
        private fun decodeString(src: String?,
                charIndices: IntArray?, shift: Int, keySource: String?,
                result: Array<Any?>) {
            // Key bytes are read one byte per char in ISO-8859-1 and are used only by the byte
            // loop, which dereferences them with !!, so that path needs a non-null keySource.
            var bytes: ByteArray? = null
            if (keySource != null) {
                bytes = keySource.toByteArray(charset("ISO-8859-1"))
                decodeParityA = (decodeParityB + 109) % 128
            }
            val encoded = src?.toCharArray()
            // ctx carries index and length for the loops and is handed to the reflected step
            // method, so the loops read their position back from it.
            val ctx = CipherState()
            // charTable is remapped char by char into a local copy on every call; the companion
            // field is never replaced, so the mapping repeats on each call.
            var table = charTable
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val c = table[i]
                    val mappedChar = try {
                        // The Method is looked up once under a fixed key and reused afterward; its
                        // class comes from ReflectionCache.loadClass with three computed arguments
                        // and its name from decodeKeyName.
                        val cache = ReflectionCache.values
                        var method = cache[1036329534]
                        if (method == null) {
                            val source = ReflectionCache.loadClass(
                                469 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                (Process.getGidForName("") + 19883).toChar(),
                                KeyEvent.keyCodeFromString("") + 31
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeKeyName(0, 0, 0, name)
                            method = source.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[1036329534] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException, so rethrowing the cause surfaces the original
                        // exception; lookup errors with no cause are rethrown as they are.
                        throw e.cause ?: e
                    }
                    mapped[i] = mappedChar
                }
                table = mapped
            }
            val seed = try {
                val cache = ReflectionCache.values
                var method = cache[478997819]
                if (method == null) {
                    val classId = AndroidCharacter.getMirror('0').code - 15
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    method = (ReflectionCache.loadClass(
                        classId,
                        (1 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar(),
                        53 - ExpandableListView.getPackedPositionChild(0L)
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[478997819] = method
                }
                (method as Method).invoke(null, seedKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // useForward false leads to one of two backward loops, chosen by usePlainOrder: one
            // reads src chars, the other reads charIndices, and each needs its source non-null
            // because of !!.
            if (!useForward) {
                if (usePlainOrder) {
                    val chars = encoded!!
                    ctx.length = chars.size
                    val buffer = CharArray(ctx.length)
                    ctx.index = 0
                    // This loop never writes ctx.index itself; the position moves only through the
                    // reflected call that receives ctx, and the loop ends when ctx.index reaches
                    // ctx.length.
                    while (true) {
                        val index = ctx.index
                        var length = ctx.length
                        if (index >= length) {
                            result[0] = String(buffer)
                            return
                        }
                        // Reads the source from its end: with length 3, index 0 takes chars[2] and
                        // index 2 takes chars[0]; the source char minus shift indexes the table,
                        // and seed is subtracted from the table char.
                        length--
                        buffer[index] = (table!![chars[length - index].code - shift].code - seed).toChar()
                        try {
                            val cache = ReflectionCache.values
                            var method = cache[728939344]
                            if (method == null) {
                                val classId = 200 - KeyEvent.keyCodeFromString("")
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                method = (ReflectionCache.loadClass(
                                    classId,
                                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 43
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[728939344] = method
                            }
                            (method as Method).invoke(null, ctx, ctx)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                val indices = charIndices!!
                ctx.length = indices.size
                val buffer = CharArray(ctx.length)
                var i = 0
                while (true) {
                    // The position makes a round trip through ctx on each step before i is
                    // advanced locally.
                    ctx.index = i
                    i = ctx.index
                    var length = ctx.length
                    if (i >= length) {
                        break
                    }
                    decodeParityA = (decodeParityB + 5) % 128
                    // Same backward mapping as the char loop, except the indices are already ints.
                    length--
                    buffer[i] = (table!![indices[length - i] - shift].code - seed).toChar()
                    i++
                }
                result[0] = String(buffer)
                return
            }
            // decodeParityB is refreshed here, and on each step decodeParityB + 49 picks which of
            // the two branches below builds the char.
            decodeParityB = (decodeParityA + 27) % 128
            val data = bytes!!
            ctx.length = data.size
            val buffer = CharArray(ctx.length)
            ctx.index = 0
            while (true) {
                val index = ctx.index
                var length = ctx.length
                if (index >= length) {
                    result[0] = String(buffer)
                    return
                }
                val parity = decodeParityB + 49
                decodeParityA = parity % 128
                if (parity % 2 != 0) {
                    length += 0
                    buffer[index] = (table!![data[length + index].toInt() shl shift].code % seed).toChar()
                    try {
                        val cache = ReflectionCache.values
                        var method = cache[728939344]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val classId = 200 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                            val key = View.getDefaultSize(0, 0).toChar()
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            method = (ReflectionCache.loadClass(
                                classId,
                                key,
                                (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 43
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[728939344] = method
                        }
                        (method as Method).invoke(null, ctx, ctx)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Walks data backward like the char loops but adds shift to the byte instead
                    // of subtracting it.
                    length--
                    buffer[index] = (table!![data[length - index] + shift].code - seed).toChar()
                    try {
                        val cache = ReflectionCache.values
                        var method = cache[728939344]
                        if (method == null) {
                            val classId = 200 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            val key = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                            val uptime = SystemClock.elapsedRealtime()
                            method = (ReflectionCache.loadClass(
                                classId,
                                key,
                                (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 43
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[728939344] = method
                        }
                        (method as Method).invoke(null, ctx, ctx)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // Builds a method name from the key bytes; the result is stored in result[0].
        private fun decodeKeyName(
                start: Byte, count: Int, base: Byte, result: Array<Any?>) {
            val source = keyBytes
            // Output length is 1 - 4 * count, so count 0 gives one byte, and a positive count
            // makes the size negative, which ByteArray rejects with NegativeArraySizeException.
            val size = 1 - count * 4
            var value = base * 3 + 67
            var pos = start * 4 + 4
            val out = ByteArray(size)
            val last = size - 1
            var i: Int
            // With no key array, the starting value is shifted by -pos and pos moves one ahead.
            if (source == null) {
                var next = pos
                next++
                i = 0
                value = -pos + value
                pos = next
            } else {
                i = 0
            }
            // Each step writes value, returns after the last slot, and otherwise subtracts the
            // next source byte from value; when size is 1 the loop returns after the first write
            // and never reads source.
            while (true) {
                out[i] = value.toByte()
                val nextIndex = i + 1
                if (i == last) {
                    // The deprecated String(bytes, hibyte) constructor with hibyte 0 maps each
                    // byte to the char with the same unsigned value, 0 to 255.
                    result[0] = java.lang.String(out, 0).toString()
                    return
                }
                val b = source!![pos]
                pos++
                i = nextIndex
                value = -b + value
            }
        }
    }
}
