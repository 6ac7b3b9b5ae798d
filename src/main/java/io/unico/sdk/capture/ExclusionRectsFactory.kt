/*
 * Acts as a no-argument function that builds a CaptureProcessor by taking a CaptureConfiguration,
 * a CaptureRepository and a TransformService from ServiceLocator and wrapping them in a
 * CaptureTransformProcessor. When one of them cannot be resolved, it throws NotImplementedError
 * whose message joins the missing type's simple name with text from decodeText. decodeText maps
 * each input character to a Long through a reflectively loaded helper and masks it with keyMask.
 * It advances a shared CipherState through a second helper whose method name comes from
 * decodeName. The init block sets decodeTable and keyMask, which both decoders read, before any
 * call can reach them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Being a Kotlin object, its fields are shared by every caller and the init block runs once,
 * before first use.
 */
internal object ExclusionRectsFactory : () -> CaptureProcessor {
    /**
     * Assigned by initTables; decodeName reads its entries starting at index first * 3 + 4.
     */
    private var decodeTable: ByteArray? = null
    private var decodeSeed = 0
    private var keyMask = 0L
    /**
     * decodeCounter and decodeCounterNext form a step counter kept modulo 128 across decodeText
     * calls; the parity of decodeCounter picks the per-character path.
     */
    private var decodeCounter = 0
    private var decodeCounterNext = 0
    /**
     * invokeCounter is assigned only here in init, so invoke always sees 0.
     */
    private var invokeCounter = 0
    private var invokeCounterNext = 0

    init {
        initTables()
        decodeCounter = 0
        decodeCounterNext = 1
        invokeCounter = 0
        invokeCounterNext = 1
        // keyMask must be set before decodeText runs, because every decoded character is combined
        // with it.
        initKey()
        val check = invokeCounter + 113
        invokeCounterNext = check % 128
        // The sum is odd here, so the division is never reached
        if (check % 2 == 0) {
            val zero = 0
            61 / zero
        }
    }

    // Decodes a string through helper methods that are looked up reflectively and cached
    private fun decodeText(s: String, key: Int, out: Array<Any?>) {
        val start = decodeCounter + 71
        decodeCounterNext = start % 128
        val chars = s.toCharArray()
        // The loops never increment state.index themselves, so each ends only when the helper
        // invoked with state moves the index forward.
        val state = CipherState()
        state.key = key
        val length = chars.size
        val decoded = LongArray(length)
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                break
            }
            val branch = decodeCounter + 99
            decodeCounterNext = branch % 128
            val c = chars[index]
            val values = ReflectionCache.values
            // decodeCounter stays even because it starts at 0 and each character adds 40 modulo
            // 128 (0, 40, 80, 120, 32). That keeps branch odd, so this path is the one taken.
            if (branch % 2 != 0) {
                val value = try {
                    var method: Any? = values[-811286927]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            3115 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            61 - KeyEvent.keyCodeFromString(""),
                            (33776 - View.getDefaultSize(0, 0)).toChar()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        // Storing the Method under this fixed key means the class load and lookup
                        // happen once; every later character reuses it.
                        values.put(-811286927, method)
                    }
                    (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException, and
                    // rethrowing the cause passes the original exception to the caller.
                    throw e.cause ?: e
                }
                // The helper's Long is masked with keyMask xor a fixed constant. The second loop
                // keeps only its low 16 bits through toInt().toChar().
                decoded[index] = value xor (keyMask xor 0x77e3debc8dcd6632L)
                try {
                    var method: Any? = values[2103397338]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            2246 - (ViewConfiguration.getTapTimeout() shr 16),
                            TextUtils.indexOf("", "") + 49,
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        // With second at 0 the name has length second * 3 + 1 = 1, so decodeName
                        // writes only its starting byte and never indexes decodeTable.
                        decodeName(zero, zero.toShort(), zero.toInt(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        values.put(2103397338, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val value = try {
                    var method: Any? = values[-811286927]
                    if (method == null) {
                        val classId = 3115 - Color.argb(0, 0, 0, 0)
                        val classSize = 61 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (ReflectionCache.loadClass(
                            classId,
                            classSize,
                            (packedPositionForChild.sign + 33777).toChar()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        values.put(-811286927, method)
                    }
                    (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = value and (keyMask or 0x77e3debc8dcd6632L)
                try {
                    var method: Any? = values[2103397338]
                    if (method == null) {
                        val classId = (android.os.Process.myPid() shr 22) + 2246
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            elapsedRealtime.sign + 48,
                            (-16777216 - Color.rgb(0, 0, 0)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toShort(), zero.toInt(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        values.put(2103397338, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // The second pass resets state.index to 0 and walks it again with the same index-advancing
        // helper while copying the stored values into chars.
        val result = CharArray(length)
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                out[0] = String(result)
                return
            }
            val step = decodeCounter + 109
            decodeCounterNext = step % 128
            result[index] = decoded[index].toInt().toChar()
            try {
                val values = ReflectionCache.values
                var method: Any? = values[2103397338]
                if (method == null) {
                    val classId = Color.rgb(0, 0, 0) + 16779462
                    val classSize = 49 - TextUtils.getOffsetBefore("", 0)
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val cls = ReflectionCache.loadClass(
                        classId,
                        classSize,
                        (1 - elapsedRealtimeNanos.sign).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toShort(), zero.toInt(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    values.put(2103397338, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Since decodeCounterNext was just set to decodeCounter + 109, decodeCounter moves on
            // by 168, which is 40 modulo 128.
            val next = decodeCounterNext + 59
            decodeCounter = next % 128
        }
    }

    fun initKey() {
        keyMask = -2366848005829304818L
    }

    /**
     * Dependencies are resolved in the order configuration, repository, transform service; the
     * first null one decides which NotImplementedError is thrown.
     */
    fun buildExclusionRects(): CaptureProcessor {
        val navigationState = CaptureTransformProcessor.Companion
        val configuration = ServiceLocator.resolve(CaptureConfiguration::class)
        if (configuration != null) {
            val repository = ServiceLocator.resolve(CaptureRepository::class)
            if (repository != null) {
                val transformService = ServiceLocator.resolve(TransformService::class)
                if (transformService != null) {
                    return CaptureTransformProcessor(
                        configuration as CaptureConfiguration,
                        repository as CaptureRepository,
                        transformService as TransformService,
                    )
                }
                val simpleName = TransformService::class.simpleName
                val key = 12071 - TextUtils.getTrimmedLength("")
                val out = arrayOfNulls<Any>(1)
                decodeText("", key, out)
                // simpleName is nullable, and a null one is rendered as "null" by String?.plus.
                // intern() returns the pooled copy of the decoded text.
                throw NotImplementedError(simpleName + (out[0] as String).intern())
            }
            val simpleName = CaptureRepository::class.simpleName
            val key = 12071 - (ViewConfiguration.getScrollBarSize() shr 8)
            val out = arrayOfNulls<Any>(1)
            decodeText("", key, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val simpleName = CaptureConfiguration::class.simpleName
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // key is 12071 for positive scroll friction, 12072 for zero and 12073 for negative.
        val key = 12072 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val out = arrayOfNulls<Any>(1)
        decodeText("", key, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * With invokeCounter at 0, first is 37 and second is 99, both odd, so the processor from
     * buildExclusionRects is returned.
     */
    override fun invoke(): CaptureProcessor {
        val first = invokeCounter + 37
        invokeCounterNext = first % 128
        if (first % 2 != 0) {
            val rects = buildExclusionRects()
            val second = invokeCounter + 99
            invokeCounterNext = second % 128
            if (second % 2 != 0) {
                return rects
            }
            throw NullPointerException()
        }
        buildExclusionRects()
        throw NullPointerException()
    }

    /**
     * Builds a string of length second * 3 + 1. The first byte is third * 3 + 121 truncated to a
     * byte, and each later byte subtracts the next decodeTable entry, read from index first * 3 +
     * 4 onward, from the running value.
     */
    private fun decodeName(first: Byte, second: Short, third: Int, out: Array<Any?>) {
        val table = decodeTable
        var tableIndex = first * 3 + 4
        val start = third * 3 + 121
        var accumulator = second * 3 + 1
        val bytes = ByteArray(accumulator)
        run {
            var step: Int
            var position: Int
            val end: Int
            if (table == null) {
                step = start
                position = 0
                end = accumulator
            } else {
                position = 1
                bytes[0] = start.toByte()
                // After the first byte, a length of 1 ends the build here, before any table entry
                // is read.
                if (position == accumulator) {
                    return@run
                }
                step = table[tableIndex].toInt()
                end = accumulator
                accumulator = start
            }
            while (true) {
                tableIndex++
                val current = position
                accumulator -= step
                position = current + 1
                bytes[current] = accumulator.toByte()
                if (position == end) {
                    break
                }
                step = table!![tableIndex].toInt()
            }
        }
        // Each byte is read as unsigned 0 to 255 and mapped to the char with that code.
        out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
    }

    /**
     * Must run before decodeName, which reads decodeTable.
     */
    fun initTables() {
        decodeTable = byteArrayOf()
        decodeSeed = 9
    }
}
