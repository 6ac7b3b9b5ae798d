/*
 * Supplies a CaptureService when invoked. buildAction resolves the Context and BitmapList
 * registered in ServiceLocator, decodes two strings with decodeString and passes all four to the
 * CaptureService constructor. A missing dependency ends in a NotImplementedError that names the
 * missing class. decodeString shifts each character, transforms it through a method loaded by
 * reflection and keyed with cameraKey, then may rotate and reverse the result. The reflected
 * methods are cached in ReflectionCache.values, and the init block sets the object's counters and
 * table.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object CameraSessionBuilder : () -> CaptureService {
    /**
     * Each parity branch gets the service from buildAction; the modulo keeps sessionIndex and
     * errorIndex within 0..127.
     */
    override fun invoke(): CaptureService {
        val i = sessionIndex + 7
        errorIndex = i % 128
        val action: CaptureService
        if (i % 2 == 0) {
            action = buildAction()
            50 / 0
        } else {
            action = buildAction()
        }
        return action
    }

    fun buildAction(): CaptureService {
        val companion = CaptureService.Companion

        // The cast accepts null, so an unregistered Context falls into the run block instead of
        // failing the cast.
        val context = ServiceLocator.resolve(Context::class) as Context?
            ?: run {
                val out = arrayOfNulls<Any>(1)
                decodeString(
                    1 - Color.blue(0),
                    (ViewConfiguration.getLongPressTimeout() shr 16) + 28,
                    true,
                    "",
                    java.lang.Long.signum(Process.getElapsedCpuTime()) + 119,
                    out
                )
                // The message is the class's simple name followed by decoded text, so the missing
                // dependency is named.
                throw NotImplementedError(
                    Context::class.simpleName + (out[0] as String).intern()
                )
            }
        val bitmap = ServiceLocator.resolve(BitmapList::class) as BitmapList?
            ?: run {
                val out = arrayOfNulls<Any>(1)
                decodeString(
                    1 - TextUtils.indexOf("", "", 0),
                    Drawable.resolveOpacity(0, 0) + 28,
                    true,
                    "",
                    119 - MotionEvent.axisFromString(""),
                    out
                )
                throw NotImplementedError(
                    BitmapList::class.simpleName + (out[0] as String).intern()
                )
            }

        // Both decoded strings are interned, so equal results share one String instance.
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(
            1 - (Process.myTid() shr 22),
            TextUtils.indexOf("", "", 0, 0) + 16,
            false,
            "",
            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 128,
            firstOut
        )
        val decodedFirst = (firstOut[0] as String).intern()

        val secondOut = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getScrollBarSize() shr 8) + 1,
            6 - (ViewConfiguration.getTouchSlop() shr 8),
            true,
            "",
            ExpandableListView.getPackedPositionType(0L) + 78,
            secondOut
        )
        val decodedSecond = (secondOut[0] as String).intern()

        // Argument order matters: context, bitmap list, then the first and second decoded strings.
        return CaptureService(
            context,
            bitmap,
            decodedFirst,
            decodedSecond
        )
    }

    private var decodeTable: ByteArray? = null
    private var decodeOffset = 0
    private var callCounter = 0
    /**
     * errorOffset sets a left rotation, length sizes the output, reverse flips it and shift is
     * added to each character code; the result goes into out[0].
     */
    private fun decodeString(
        errorOffset: Int,
        length: Int,
        reverse: Boolean,
        encoded: String?,
        shift: Int,
        out: Array<Any?>
    ) {
        val encodedChars = encoded?.toCharArray()
        val ctx = CipherState()
        val decodedChars = CharArray(length)
        ctx.index = 0

        // The loop never increments ctx.index itself; the reflective call inside invokeStep is
        // what advances it.
        while (ctx.index < length) {
            callIndex = (callCounter + 11) % 128

            ctx.current = encodedChars!![ctx.index]
            // The first pass adds shift to the character code, so code 65 with shift 3 becomes 68,
            // before the reflective transform.
            decodedChars[ctx.index] = (shift + ctx.current.code).toChar()
            val c = decodedChars[ctx.index]
            val charValue = try {
                val values = ReflectionCache.values
                var method = values[-1726857978]
                if (method == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val type = ReflectionCache.loadClass(
                        1503 - java.lang.Long.signum(elapsedRealtimeNanos),
                        62 - currentThreadTimeMillis.compareTo(-1L),
                        (12645 - View.MeasureSpec.getSize(0)).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0, 1, 0, nameOut)
                    method = type.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    values[-1726857978] = method
                }
                (method as Method).invoke(null, c.code, cameraKey) as Char
            } catch (e: Throwable) {
                // Rethrows the invoked method's own exception rather than the reflective wrapper.
                throw e.cause ?: e
            }
            decodedChars[ctx.index] = charValue
            invokeStep(ctx) {
                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                ReflectionCache.loadClass(
                    2894 - View.getDefaultSize(0, 0),
                    java.lang.Long.signum(packedPositionForGroup) + 39,
                    (6951 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                )
            }
            callIndex = (callCounter + 45) % 128
        }

        // Rotates left by errorOffset, which must not exceed length: for "abcde" and offset 2, the
        // first two characters move to the end, giving "cdeab".
        if (errorOffset > 0) {
            ctx.offset = errorOffset
            val temp = CharArray(length)
            System.arraycopy(decodedChars, 0, temp, 0, length)
            System.arraycopy(temp, 0, decodedChars, length - ctx.offset, ctx.offset)
            System.arraycopy(temp, ctx.offset, decodedChars, 0, length - ctx.offset)
        }

        // callCounter is only ever 0, so start (107) and step (21) are both odd: indexing starts
        // at 0 and the else branch reverses, turning "cdeab" into "baedc" through tmp before
        // copying back.
        if (reverse) {
            val start = callCounter + 107
            callIndex = start % 128
            val tmp = CharArray(length)
            ctx.index = if (start % 2 == 0) 1 else 0

            while (ctx.index < length) {
                val step = callCounter + 21
                callIndex = step % 128

                if (step % 2 == 0) {
                    tmp[ctx.index] = decodedChars[length ushr ctx.index ushr 1]
                    invokeStep(ctx) {
                        ReflectionCache.loadClass(
                            2893 - TextUtils.lastIndexOf("", '0'),
                            39 - Color.argb(0, 0, 0, 0),
                            (6952 - TextUtils.indexOf("", "", 0)).toChar()
                        )
                    }
                } else {
                    // leia o caractere no índice reverso
                    tmp[ctx.index] = decodedChars[length - ctx.index - 1]
                    invokeStep(ctx) {
                        ReflectionCache.loadClass(
                            KeyEvent.getModifierMetaStateMask().toByte() + 2895,
                            ImageFormat.getBitsPerPixel(0) + 40,
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 6952).toChar()
                        )
                    }
                }
            }

            for (j in decodedChars.indices) {
                decodedChars[j] = tmp[j]
            }
        }

        out[0] = String(decodedChars)
    }

    // Calls the cached reflective step method with the decoder state, loading it on first use
    private fun invokeStep(ctx: CipherState, loadType: () -> Any?) {
        try {
            val values = ReflectionCache.values
            // Every call site shares one cache key, so only the loadType of the call that first
            // finds the cache empty ever runs.
            var method = values[2137376619]
            if (method == null) {
                val type = loadType() as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes(0, 0, 0, nameOut)
                method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                values[2137376619] = method
            }
            (method as Method).invoke(null, ctx, ctx)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    private fun decodeBytes(tableStart: Int, base: Int, count: Int, out: Array<Any?>) {
        // init sets decodeTable to an empty array, so the else branch applies. With count 0,
        // length is 1, and the loop stores one byte and breaks before reading the table.
        val table = decodeTable
        var idx = 4 - tableStart * 2
        val length = 1 + (count * 0x3)
        var value = base * 0x2 + 0x70
        val decoded = ByteArray(length)
        val last = length - 1
        var i: Int
        if (table == null) {
            i = 0
            value += last
            idx++
        } else {
            i = 0
        }
        while (true) {
            decoded[i] = value.toByte()
            if (i == last) break
            value += table!![idx]
            idx++
            i++
        }
        // Each byte becomes one char with a zero high byte
        out[0] = String(CharArray(length) { (decoded[it].toInt() and 0xFF).toChar() })
    }

    /**
     * The modulo steps in invoke, decodeString and init keep these counters within 0..127.
     */
    private var callIndex = 1
    /**
     * Passed with every character to the reflective transform; setCameraKey fills it in during
     * init.
     */
    private var cameraKey = 0
    private var sessionIndex = 0
    private var errorIndex = 1

    /**
     * Runs after the property initialisers above it, so its assignments replace their starting
     * values: decodeTable becomes non-null and cameraKey is set before any decoding.
     */
    init {
        decodeTable = byteArrayOf()
        decodeOffset = 0x9c
        callCounter = 0x0
        setCameraKey()
        val i = errorIndex + 71
        sessionIndex = i % 128
        if (i % 2 != 0) {
            5 / 0
        }
    }

    private fun setCameraKey() {
        cameraKey = -678669879
    }
}
