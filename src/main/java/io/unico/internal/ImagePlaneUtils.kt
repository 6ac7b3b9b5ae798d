/*
 * Checks buffer sizes and buffer kinds for camera image planes and NV12 byte arrays, then hands
 * the pixel copying to NativeLibWrapper native routines. Each public entry point first steps the
 * shared callCounter/callRemainder pair. It then checks capacity with a formula built from its
 * dimensions and makes exactly one native call. A failed check throws IllegalArgumentException
 * through require, and a false native result throws RuntimeException. Both kinds of message come
 * from decryptPairs or decryptWide, which look up helper methods through
 * ReflectionCache.loadClass, name them with buildString and cache them in ReflectionCache.values
 * under fixed integer keys.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.Rect
import android.media.Image
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.NativeLibWrapper
import java.lang.reflect.Method
import java.nio.ByteBuffer
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * The suppression covers the casts of ReflectionCache.values to MutableMap<Any?, Any?> in the
 * decoders.
 */
@Suppress("UNCHECKED_CAST")
object ImagePlaneUtils {
    // Seed bytes for the single-character method names built by buildString.
    private var nameBytes: ByteArray? = ByteArray(0)
    private var nameSeed = 22

    // Rolling counters updated by the string decoders.
    private var decodeCounter = 0
    /**
     * Every write to these counters takes a non-negative sum modulo 128, so all four counters stay
     * within 0..127.
     */
    private var decodeRemainder = 1

    // Rolling counters updated by the public entry points; their parity picks the size check used.
    private var callCounter = 0
    private var callRemainder = 1

    // Round keys for decryptPairs.
    private var teaKey0 = '\uc617'
    /**
     * teaKey1 and teaKey2 are XORed with a 64-bit constant and masked to 16 bits before use, while
     * teaKey0 and teaKey3 go to the round function unchanged.
     */
    private var teaKey1 = '\u1698'
    private var teaKey2 = '\u30da'
    private var teaKey3 = '\ud591'

    // Key for decryptWide.
    private var wideKey = 8812389040815087572L

    /**
     * Copies the crop rectangle of a plane into output starting at outputOffset, one byte every
     * pixelStrideOut positions. Both crop dimensions are shifted right by downsample, and the
     * source plane's buffer must be direct. Each require builds its message in a lambda, so the
     * decoding runs only when a check fails.
     */
    @JvmStatic
    fun cropPlane(plane: Image.Plane, output: ByteArray, outputOffset: Int, pixelStrideOut: Int, downsample: Int, crop: Rect) {
        val entry = callCounter + 97
        callRemainder = entry % 128
        require(plane.buffer.isDirect) {
            val message = arrayOfNulls<Any>(1)
            decryptPairs("", Color.blue(0) + 24, message)
            (message[0] as String).intern()
        }
        // The last byte written sits at outputOffset + (samples - 1) * pixelStrideOut. For
        // example, a 640x480 crop with downsample 1 gives 76800 samples, so with stride 2 and
        // offset 0 output needs at least 153599 bytes.
        require(output.size >= outputOffset + ((crop.width() shr downsample) * (crop.height() shr downsample) - 1) * pixelStrideOut + 1) {
            val complexToFloat = TypedValue.complexToFloat(0)
            val message = arrayOfNulls<Any>(1)
            decryptWide(
                "",
                29231 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                message
            )
            (message[0] as String).intern()
        }

        // The native side gets the crop as left/top/right/bottom edges rather than width and
        // height, and reads the source using the plane's own row and pixel strides.
        val ok = NativeLibWrapper.extractPlaneCropped(
            plane.buffer,
            plane.rowStride,
            plane.pixelStride,
            crop.left, crop.top, crop.right, crop.bottom,
            output, outputOffset, pixelStrideOut, downsample
        )
        // A false result from the native copy becomes a RuntimeException, so callers never see the
        // return value.
        if (!ok) {
            val message = arrayOfNulls<Any>(1)
            decryptPairs("", 9 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), message)
            throw RuntimeException((message[0] as String).intern())
        }
        val exit = callRemainder + 55
        callCounter = exit % 128
    }

    /**
     * Copies a w x h plane into out at cr_offset, laying it out with the caller's destination row
     * and pixel strides. The source strides come from the plane itself. The size check runs before
     * the direct-buffer check, so an undersized array is reported first.
     */
    @JvmStatic
    fun copyPlane(out: ByteArray, cr_offset: Int, cr_row_stride: Int, cr_pixel_stride: Int, plane: Image.Plane, w: Int, h: Int) {
        val entry = callCounter + 19
        callRemainder = entry % 128
        // Which size check runs depends on the parity of entry. With callCounter at 0, entry is
        // 19, which is odd, so the first formula applies.
        val tooSmall = if (entry % 2 != 0) {
            // The last destination byte is at cr_offset + (h - 1) * row stride + (w - 1) * pixel
            // stride. For example, w 320, h 240, row stride 640, pixel stride 2 and offset 0 give
            // 153598, so out needs 153599 bytes.
            out.size < (h - 1) * cr_row_stride + cr_offset + (w - 1) * cr_pixel_stride + 1
        } else {
            out.size < cr_row_stride % (h shr 0) * cr_offset / (cr_pixel_stride - w / 1) + 1
        }
        require(!tooSmall) {
            val message = arrayOfNulls<Any>(1)
            decryptWide("", 28571 - (Process.getThreadPriority(0) + 20 shr 6), message)
            (message[0] as String).intern()
        }
        require(plane.buffer.isDirect) {
            val message = arrayOfNulls<Any>(1)
            decryptWide("", 10607 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), message)
            (message[0] as String).intern()
        }

        // The destination arguments come first and the source plane's buffer and strides second. w
        // and h are the plane's sample dimensions, not byte counts.
        val ok = NativeLibWrapper.copyPlane(
            out, cr_offset, cr_row_stride, cr_pixel_stride,
            plane.buffer, plane.rowStride, plane.pixelStride,
            w, h
        )
        if (!ok) {
            val message = arrayOfNulls<Any>(1)
            decryptPairs("", TextUtils.getTrimmedLength("") + 9, message)
            throw RuntimeException((message[0] as String).intern())
        }
        val exit = callCounter + 123
        callRemainder = exit % 128
    }

    /**
     * Downsamples an NV12 frame from source into dst, shifting each dimension right by downsample.
     * Both sizes are checked before the native call.
     */
    @JvmStatic
    fun sampleNv12Into(source: ByteArray, dst: ByteArray, inW: Int, inH: Int, downsample: Int) {
        val entry = callRemainder + 19
        callCounter = entry % 128
        // NV12 stores a full-resolution luma plane followed by interleaved chroma at a quarter of
        // the pixels, hence w * h * 3 / 2. A 640x480 frame needs 460800 bytes.
        require(source.size >= inW * inH * 3 / 2) {
            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val message = arrayOfNulls<Any>(1)
            decryptWide("", timeout.sign + 28570, message)
            (message[0] as String).intern()
        }
        // With downsample 1, a 640x480 input needs dst to hold 320 * 240 * 3 / 2 = 115200 bytes.
        // The shift rounds odd dimensions down.
        require(dst.size >= (inW shr downsample) * (inH shr downsample) * 3 / 2) {
            val message = arrayOfNulls<Any>(1)
            decryptWide("", View.combineMeasuredStates(0, 0) + 29231, message)
            (message[0] as String).intern()
        }

        // The native call takes its arguments in the order destination, then source.
        val ok = NativeLibWrapper.sampleNV12(dst, source, inW, inH, downsample)
        if (!ok) {
            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val message = arrayOfNulls<Any>(1)
            decryptPairs("", timeout.sign + 8, message)
            throw RuntimeException((message[0] as String).intern())
        }
        val exit = callRemainder + 37
        callCounter = exit % 128
    }

    /**
     * Writes chromaPairs two-byte pairs from swappedVU, starting at off_out, into buffer at its
     * current position. On success it moves the position past them. The swapping itself happens in
     * putPairsSwapped.
     */
    @JvmStatic
    fun writePairsSwapped(
        buffer: ByteBuffer,
        swappedVU: ByteArray,
        off_out: Int,
        chromaPairs: Int
    ) {
        val entry = callRemainder + 115
        callCounter = entry % 128
        val tooSmall = if (entry % 2 != 0) {
            swappedVU.size < chromaPairs * 2 * off_out
        } else {
            // Here the source must hold off_out plus two bytes per pair. For example, 100 pairs at
            // offset 10 need at least 210 bytes.
            swappedVU.size < chromaPairs * 2 + off_out
        }
        require(!tooSmall) {
            val message = arrayOfNulls<Any>(1)
            decryptWide("", 28571 - Color.blue(0), message)
            (message[0] as String).intern()
        }
        require(buffer.isDirect) {
            val message = arrayOfNulls<Any>(1)
            decryptWide("", (ViewConfiguration.getTapTimeout() shr 16) + 10607, message)
            (message[0] as String).intern()
        }
        // The write starts at the buffer's current position, and endPos is two bytes per pair past
        // it. For example, position 0 and 100 pairs give endPos 200.
        val startPos = buffer.position()
        val endPos = startPos + chromaPairs * 2
        // The bound is checked against capacity, the buffer's full size, and not against its
        // limit.
        require(buffer.capacity() >= endPos) {
            val message = arrayOfNulls<Any>(1)
            decryptWide("", 29033 - KeyEvent.normalizeMetaState(0), message)
            (message[0] as String).intern()
        }

        // startPos is passed explicitly, so the native side writes at absolute offsets and does
        // not move the buffer's position itself.
        val ok = NativeLibWrapper.putPairsSwapped(buffer, startPos, swappedVU, off_out, chromaPairs)
        // A false result throws before buffer.position is called, so the position stays at
        // startPos on failure.
        if (!ok) {
            val message = arrayOfNulls<Any>(1)
            decryptPairs("", TextUtils.indexOf("", '0') + 10, message)
            throw RuntimeException((message[0] as String).intern())
        }

        // advance position past the written pairs
        buffer.position(endPos)
        val exit = callCounter + 29
        callRemainder = exit % 128
    }

    // Builds a method name from nameBytes; each char is a byte widened with a zero high byte.
    private fun buildString(
        seed: Byte,
        offset: Short,
        base: Byte,
        out: Array<Any?>,
    ) {
        // With the arguments used in this object (seed 0, offset 0), length is 1. The loop stores
        // a single byte and returns before nameBytes is ever indexed, so the name is one character
        // whose code is base + 70.
        val source = nameBytes
        var index = 4 - offset * 3
        var value = base + 70
        // Each unit of seed takes four from length, so only seed values of 0 or below give a
        // positive array size.
        val length = 1 - seed * 4
        val bytes = ByteArray(length)
        var written: Int
        // When nameBytes is null, the first byte is length plus the starting index instead of base
        // + 70, and the index moves one step forward.
        if (source == null) {
            val start = index
            index++
            written = 0
            value = length + start
        } else {
            written = 0
        }
        while (true) {
            val next = written + 1
            bytes[written] = value.toByte()
            if (next == length) {
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // For names longer than one character, each later byte is the previous value plus the
            // next delta read from nameBytes.
            val delta = source!![index]
            index++
            written = next
            value += delta
        }
    }

    // Decodes characters two at a time over 16 rounds; the round function and cursor step are resolved reflectively.
    private fun decryptPairs(
        encoded: String,
        length: Int,
        out: Array<Any?>,
    ) {
        val entry = decodeCounter + 65
        decodeRemainder = entry % 128
        val input = encoded.toCharArray()
        val cursor = CipherState()
        val result = CharArray(input.size)
        cursor.position = 0
        val pair = CharArray(2)
        while (cursor.position < input.size) {
            val step = decodeCounter + 41
            decodeRemainder = step % 128
            var index = cursor.position
            pair[0] = input[index]
            index++
            pair[1] = input[index]
            // sum starts at 58224 and drops by 40503 after each of the 16 rounds, using plain Int
            // arithmetic.
            var sum = 58224
            var round = 0
            while (round < 16) {
                val roundStep = decodeRemainder + 77
                decodeCounter = roundStep % 128
                val right = pair[1]
                // Each round updates the right character from a mix of the left one, sum and a
                // masked key, then updates the left character the same way from the new right one.
                val mixedLeft = (pair[0].code + sum) xor
                    ((pair[0].code shl 4) + ((teaKey1.code.toLong() xor 0x2b736ea5061f95fcL).toInt() and 0xffff))
                val shiftedLeft = pair[0].code ushr 5
                val cache = ReflectionCache.values as MutableMap<Any?, Any?>
                val newRight: Char
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = teaKey0.code
                    args[2] = shiftedLeft
                    args[1] = mixedLeft
                    args[0] = right.code
                    // Both halves look up key 593259010, so whichever branch resolves the method
                    // first stores it, and every later round reuses that cached Method.
                    var method = cache[593259010]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            986 - uptime.sign,
                            (9726 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 40
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        buildString(0, 0, 0x34, names)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(names[0] as String, intType, intType, intType, intType)
                        cache[593259010] = method
                    }
                    // The method is called as static with a null receiver and four Int arguments.
                    // Its boxed result is cast to Char.
                    newRight = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps errors from the target in InvocationTargetException, so the
                    // cause is rethrown when there is one, and e itself otherwise.
                    throw e.cause ?: e
                }
                pair[1] = newRight
                val left = pair[0]
                val mixedRight = (pair[1].code + sum) xor
                    ((pair[1].code shl 4) + ((teaKey2.code.toLong() xor 0x2b736ea5061f95fcL).toInt() and 0xffff))
                val shiftedRight = pair[1].code ushr 5
                val newLeft: Char
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = teaKey3.code
                    args[2] = shiftedRight
                    args[1] = mixedRight
                    args[0] = left.code
                    var method = cache[593259010]
                    if (method == null) {
                        val classId = 985 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        val classKey = (9725 - TextUtils.indexOf("", '0')).toChar()
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(classId, classKey, nanos.sign + 39) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        buildString(0, 0, 0x34, names)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(names[0] as String, intType, intType, intType, intType)
                        cache[593259010] = method
                    }
                    newLeft = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = newLeft
                sum -= 40503
                round++
            }
            // Both decoded characters are stored at the cursor's current position before the
            // reflective step at key -1848364505 runs. That step is the only call here that can
            // raise cursor.position and end the loop.
            val position = cursor.position
            result[position] = pair[0]
            result[position + 1] = pair[1]
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                val cache = ReflectionCache.values as MutableMap<Any?, Any?>
                var method = cache[-1848364505]
                if (method == null) {
                    val classId = ImageFormat.getBitsPerPixel(0) + 2308
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = ReflectionCache.loadClass(
                        classId,
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                        TextUtils.indexOf("", '0', 0) + 33
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    buildString(0, 0, 0, names)
                    method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    cache[-1848364505] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // length sets how many decoded characters are kept. It must not exceed the input's size,
        // or the String constructor throws.
        out[0] = String(result, 0, length)
    }

    // Decodes each character through a reflectively resolved step, then strips the key from the result.
    private fun decryptWide(
        encoded: String,
        key: Int,
        out: Array<Any?>,
    ) {
        val buff = encoded.toCharArray()
        val state = CipherState()
        // The key is set on the shared state before the loop because each reflective step receives
        // that state object twice.
        state.key = key
        val length = buff.size
        val longs = LongArray(length)
        state.index = 0
        // The first pass turns each character into a Long through the method cached at -629572220.
        // It then XORs the result with wideKey, itself XORed with a fixed constant.
        while (state.index < buff.size) {
            val index = state.index
            val step = decodeRemainder + 121
            decodeCounter = step % 128
            val encodedChar = buff[index]
            val cache = ReflectionCache.values as MutableMap<Any?, Any?>
            val decoded: Long
            try {
                val args = arrayOfNulls<Any>(3)
                args[2] = state
                args[1] = state
                args[0] = encodedChar.code
                var method = cache[-629572220]
                if (method == null) {
                    val classId = 3532 - Color.argb(0, 0, 0, 0)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    method = (ReflectionCache.loadClass(
                        classId,
                        (51161 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 44
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[-629572220] = method
                }
                decoded = (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            longs[index] = decoded xor (wideKey xor 0xC75DAF36F0076A9FuL.toLong())
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                var method = cache[1673067087]
                if (method == null) {
                    val classId = TextUtils.indexOf("", "") + 3073
                    val classKey = (Color.green(0) + 47205).toChar()
                    val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = ReflectionCache.loadClass(classId, classKey, packedChild.sign + 40) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    buildString(0, 0, 0x31, names)
                    method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    cache[1673067087] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val chars = CharArray(length)
        // The index is reset because the first pass left it at the end of the input.
        state.index = 0
        while (state.index < buff.size) {
            val index = state.index
            val step = decodeCounter + 81
            decodeRemainder = step % 128
            // toInt().toChar() keeps only the low 16 bits of each Long, and those bits become the
            // output character.
            chars[index] = longs[index].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                val cache = ReflectionCache.values as MutableMap<Any?, Any?>
                var method = cache[1673067087]
                if (method == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectionCache.loadClass(
                        uptime.sign + 3072,
                        (47205 - packedGroup.sign).toChar(),
                        39 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    buildString(0, 0, 0x31, names)
                    method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    cache[1673067087] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val exit = decodeCounter + 3
            decodeRemainder = exit % 128
        }
        // The result has the same length as the encoded input. Unlike decryptPairs, no length
        // argument trims it.
        out[0] = String(chars)
    }
}
