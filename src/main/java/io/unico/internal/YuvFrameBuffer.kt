/*
 * Flattens one YUV_420_888 camera Image into a single byte array holding luma followed by
 * interleaved chroma, decoding lazily when the bytes or the chroma-order flag are first read.
 * readPlanes bulk-copies when config forces a native layout or the planes prove to share one
 * interleaved buffer, and otherwise crops every plane; the flag is true when V precedes U.
 * ByteCache lets frames reuse one array, which fillFromImage can later refill from another image.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.Image
import android.media.Image.Plane
import android.os.Process
import android.text.TextUtils
import android.view.MotionEvent
import io.unico.liveness.sdk.customization.OzConfig
import java.lang.reflect.Method
import java.util.concurrent.TimeUnit
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState
import kotlin.experimental.inv

/**
 * An image is a cropped planar (multi plane) YUV_420_888 image. A plane can be considered as a ByteBuffer.
 * This class copies the cropped image into a single byte buffer.
 *
 * A buffer holder is used to contain the buffer. The buffer is reallocated only if the required size changes.
 */
class YuvFrameBuffer(
    private val image: Image,
    private val config: OzConfig,
    private val holder: ByteCache = ByteCache()
) {
    /**
     * Computed once without locking, so a frame must be used from one thread; outputBytes and
     * isUvInterleaved both read this result, and the first call runs readPlanes.
     */
    private val decoded: Pair<ByteArray, Boolean> by lazy(LazyThreadSafetyMode.NONE) {
        readPlanes()
    }

    private fun planeData() = decoded

    fun timestampMicros() = TimeUnit.NANOSECONDS.toMicros(image.timestamp)

    fun getImage() = image

    /**
     * Refills this frame's decoded array, decoding it first if needed, from another image using
     * this frame's full width, height and chroma order; the two chroma planes start one byte apart
     * at w*h so their samples alternate.
     */
    fun fillFromImage(image: Image) =
        outputBytes()
            .let { out ->
                val w = imageWidth()
                val h = imageHeight()
                ImagePlaneUtils.copyPlane(out, 0, w, 1, image.planes[0], w, h)
                if (isUvInterleaved()) {
                    ImagePlaneUtils.copyPlane(out, w * h + 1, w, 2, image.planes[1], w / 2, h / 2)
                    ImagePlaneUtils.copyPlane(out, w * h, w, 2, image.planes[2], w / 2, h / 2)
                } else {
                    ImagePlaneUtils.copyPlane(out, w * h, w, 2, image.planes[1], w / 2, h / 2)
                    ImagePlaneUtils.copyPlane(out, w * h + 1, w, 2, image.planes[2], w / 2, h / 2)
                }
            }

    private fun readPlanes(): Pair<ByteArray, Boolean> {
        // Any format other than YUV_420_888 throws, with the numeric format appended to the
        // message.
        return if (image.format != ImageFormat.YUV_420_888)
            throw IllegalArgumentException(
                decodeString("", TextUtils.getOffsetAfter("", 0)).intern() + image.format
            )
        else {
            val crop = image.cropRect
            val w = crop.width()
            val h = crop.height()
            val planes = image.planes
            // Luma needs w*h bytes and both quarter-size chroma planes w*h/2 together; e.g. a
            // 640x480 crop asks for 460800 bytes, reusing the cached array when that size matches.
            val out = holder.getBuffer(w * h * 3 / 2)
            // True unless the crop is the whole image; only the uncropped detection branches may
            // bulk-copy.
            val isCropped = !(image.let { crop.left == 0 && crop.top == 0 && w == it.width && h == it.height })
            // Requires unpadded luma rows and chroma planes stepping two bytes per sample with
            // rows as wide as the crop, the shape a shared interleaved chroma buffer has.
            val isPixelInterleaved = planes[0].rowStride == w
                && planes[0].pixelStride == 1
                && planes[1].rowStride == w
                && planes[1].pixelStride == 2
                && planes[2].rowStride == w
                && planes[2].pixelStride == 2
            // Branches are tried in order and the first match sets the flag: forced native layout
            // with swap, detected V-first sharing, forced native layout without swap, detected
            // U-first sharing, then the per-plane crop.
            val isUvInterleaved = if (config.nativeNV && config.swapUV) {
                // Native NV layout with swapped chroma: V is copied before U.
                planes[0].buffer.get(out, 0, w * h)
                planes[2].buffer.get(out, w * h, 1)
                planes[1].buffer.get(out, w * h + 1, (w * h) / 2 - 1)
                true
            } else if (!isCropped && isPixelInterleaved && arePlanesInterleaved(this, planes[2], planes[1])) {
                planes[0].buffer.get(out, 0, w * h)
                planes[2].buffer.get(out, w * h, 1)
                // Reading w*h/2-1 bytes from U after V's first byte yields V0 U0 V1 U1 and so on,
                // because the shared U buffer already continues with the remaining V and U
                // samples.
                planes[1].buffer.get(
                    out,
                    w * h + 1,
                    (w * h) / 2 - 1
                )
                true
            } else if (config.nativeNV && !config.swapUV) {
                planes[0].buffer.get(out, 0, w * h)
                planes[1].buffer.get(out, w * h, 1)
                planes[2].buffer.get(out, w * h + 1, (w * h) / 2 - 1)
                false
            } else if (!isCropped && isPixelInterleaved && arePlanesInterleaved(this, planes[1], planes[2])) {
                planes[0].buffer.get(out, 0, w * h)
                planes[1].buffer.get(out, w * h, 1)
                planes[2].buffer.get(
                    out,
                    w * h + 1,
                    (w * h) / 2 - 1
                )
                false
            } else {
                // Each plane is copied through the crop rectangle; chroma goes to alternating
                // bytes with V at w*h and U at w*h+1, hence true.
                ImagePlaneUtils.cropPlane(planes[0], out, 0, 1, 0, crop)
                ImagePlaneUtils.cropPlane(planes[1], out, w * h + 1, 2, 1, crop)
                ImagePlaneUtils.cropPlane(planes[2], out, w * h, 2, 1, crop)
                true
            }
            Pair(out, isUvInterleaved)
        }
    }

    fun isUvInterleaved() = planeData().second

    fun outputBytes() = planeData().first

    private fun arePlanesInterleaved(view: YuvFrameBuffer, plane1: Plane, plane2: Plane) =
        probePlaneOrder(plane1, plane2)

    fun imageWidth() = image.width

    fun imageHeight() = image.height

    /**
     * Returns the last array again when the size matches; a different size allocates a
     * replacement, so frames sharing one cache also overwrite the same bytes.
     */
    class ByteCache {
        private var buffer: ByteArray? = null

        fun getBuffer(size: Int): ByteArray = this.buffer.let {
            // E.g. two requests for 460800 return one array; a following request for 115200
            // allocates a new array and drops the old one.
            if (it == null || it.size != size) {
                ByteArray(size)
                    .also { b -> buffer = b }
            } else {
                it
            }
        }

    }

    companion object {
        private const val STRING_KEY = 7349364834276316982L

        private val NAME_BYTES: ByteArray? = byteArrayOf()

        /**
         * Checks whether both planes share one buffer: writing the first plane's byte 1
         * must show up as the second plane's byte 0.
         */
        private fun probePlaneOrder(
            plane1: Plane,
            plane2: Plane
        ) = (plane1.buffer.get(1) == plane2.buffer.get(0)).let {
            when (it) {
                false -> it
                true -> (plane1.buffer.get(1).let { oldValue ->
                    var result = false
                    try {
                        // inv() flips all bits so the probe value always differs, e.g. 0x12
                        // becomes 0xED.
                        val newValue = oldValue.inv()
                        plane1.buffer.put(1, newValue)
                        result = (plane2.buffer.get(0) == newValue)
                    } catch (_: Exception) {
                    } finally {
                        try {
                            // restore the original value
                            plane1.buffer.put(1, oldValue)
                        } catch (_: Exception) {
                        }
                    }
                    result
                })
            }
        }

        // Decodes an obfuscated string through reflectively loaded cipher helpers.
        private fun decodeString(encoded: String, offset: Int): String {
            val state = CipherState()
            val chars = SymbolPermutation.permute(STRING_KEY xor -0x13fe43907a0ae804L, encoded.toCharArray(), offset)
            state.index = 4
            while (state.index < chars.size) {
                val position = state.index
                val shift = position - 4
                state.offset = shift
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                try {
                    // Reflected methods are looked up once per key and cached, so later characters
                    // skip class loading.
                    val cache = ReflectionCache.values
                    var decodeChar = cache.get(-1093063484)
                    if (decodeChar == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val cipherClass = ReflectionCache.loadClass(
                            1828 - (Process.myPid() shr 22),
                            (MotionEvent.axisFromString("") + 48910).toChar(),
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 40
                        ) as Class<*>
                        val longType = java.lang.Long.TYPE
                        decodeChar = cipherClass.getMethod(decodeName(0, 0, 1), longType, longType, longType)
                        cache.put(-1093063484, decodeChar)
                    }
                    chars[position] = (decodeChar as Method).invoke(null, mixed, shift.toLong(), STRING_KEY) as Char
                    var advance = cache.get(-171301195)
                    if (advance == null) {
                        val stepClass = ReflectionCache.loadClass(
                            MotionEvent.axisFromString("") + 2600,
                            (3353 - Color.blue(0)).toChar(),
                            41 - TextUtils.getCapsMode("", 0, 0)
                        ) as Class<*>
                        advance = stepClass.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        cache.put(-171301195, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The first four characters only serve as XOR keys and are dropped from the result.
            return String(chars, 4, chars.size - 4)
        }

        // Builds a reflective method name from the name table.
        private fun decodeName(first: Byte, second: Int, third: Byte): String {
            var index = 3 - second * 3
            val length = 1 - first * 3
            var value = third + 114
            val source = NAME_BYTES
            val out = ByteArray(length)
            var pos = 0
            if (source == null) {
                value = length + -index
            }
            while (true) {
                index++
                out[pos] = value.toByte()
                if (++pos == length) {
                    return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
                }
                value += -source!![index]
            }
        }
    }

}
