/*
 * Picks camera preview and capture sizes from the sizes a camera reports. It keeps only 4:3 sizes
 * under a width cap and falls back to a 640x480 size built from the shared 4:3 default.
 * choosePreviewSize logs the device and every offered size, then keeps a requested size if the
 * camera offers it, while chooseClosestSize ranks sizes by area. The log texts come from decode,
 * which runs each character through two methods fetched by reflection and cached in
 * ReflectionCache, with one CipherState shared across a mixing pass and an output pass.
 * areDimensionsSwapped reports whether an orientation and a rotation differ by a quarter turn.
 */
package io.unico.internal

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.abs
import io.unico.internal.DeviceInfoProvider as DeviceInfo
import io.unico.internal.EventLogger as DebugLog
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

object CameraSizeSelector {
    /**
     * Serves both as the 4:3 ratio every accepted size must match and as the base that
     * scaleToWidth scales; Size is immutable, so callers of getDefaultSize cannot alter it.
     */
    private val defaultSize = Size(4, 3)

    // Key mixed into every character produced by decode
    private var cipherKey = -5638545020661562675L

    // Byte table walked by decodeName
    private val nameBytes = byteArrayOf()

    @JvmStatic
    fun choosePreviewSize(sizes: Array<Size>?, previewSize: Size?): Size {
        // One tag is decoded up front and reused for every log line of this call.
        val tag = decode("", ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 49458).intern()
        DebugLog.log(
            tag,
            decode("", View.combineMeasuredStates(0, 0) + 20323).intern() +
                    DeviceInfo.manufacturer() + " " + DeviceInfo.model() + " " + DeviceInfo.osVersion()
        )
        DebugLog.log(tag, decode("", TextUtils.lastIndexOf("", '0', 0) + 44634).intern())
        sizes?.forEach {
            DebugLog.log(tag, decode("", 43093 - Drawable.resolveOpacity(0, 0)).intern() + it)
        }

        // Keep the requested size when the camera offers it
        if (previewSize != null && sizes?.contains(previewSize) == true) {
            // Size equality compares width and height, so any offered size with the same
            // dimensions as previewSize matches.
            DebugLog.log(tag, decode("", (ViewConfiguration.getEdgeSlop() shr 16) + 29383).intern() + previewSize)
            return previewSize
        }
        DebugLog.log(tag, decode("", 6947 - signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f))).intern())

        // With the 4:3 default this cap is 960x720.
        val maxSize = scaleToWidth(defaultSize, 960)
        // A size passes when width*3 equals height*4 and it fits the cap: 960x720 passes (2880 =
        // 2880), while 1280x720 fails the ratio. A null sizes array or an empty result both lead
        // to the 640x480 fallback.
        val filtered = sizes?.filter {
            it.width.times(defaultSize.height) == it.height.times(defaultSize.width) &&
                    it.width <= maxSize.width && it.height <= maxSize.height
        }

        // Use the largest suitable size
        return filtered?.maxByOrNull { it.width }
                ?: scaleToWidth(defaultSize, 640)
    }

    @JvmStatic
    fun chooseClosestSize(sizes: Array<Size>?, width: Int, height: Int): Size {
        // The cap here is 1280x960.
        val maxSize = scaleToWidth(defaultSize, 640 * 2)
        val filtered = sizes?.filter {
            it.width.times(defaultSize.height) == it.height.times(defaultSize.width) &&
                    it.width <= maxSize.width && it.height <= maxSize.height
        }

        // Use the suitable size whose area is closest to the requested one
        return filtered?.minByOrNull {
            // Distance is the absolute area difference: for a 1000x1000 request, 1280x960
            // (difference 228800) beats 960x720 (difference 308800). On a tie the first size in
            // array order wins.
            abs(width.times(height) - it.width.times(it.height))
        }
                ?: scaleToWidth(defaultSize, 640)
    }

    /**
     * Keeps the ratio with integer division, so 4x3 at width 640 gives 640x480.
     */
    private fun scaleToWidth(size: Size, width: Int) =
            Size(width, size.height * width / size.width)

    @JvmStatic
    fun getDefaultSize() = defaultSize

    // True when the orientation in degrees and the rotation in quarter turns are a quarter turn apart
    @JvmStatic
    fun areDimensionsSwapped(orientation: Int, rotation: Int): Boolean {
        // Boxes both values into the argument array that checkDimensionsSwapped reads, then casts
        // the result back to Boolean.
        return checkDimensionsSwapped(arrayOf<Any?>(orientation, rotation), -709737087, 709737087, orientation) as Boolean
    }

    @JvmStatic
    fun checkDimensionsSwapped(args: Array<Any?>, key: Int, mask: Int, seed: Int): Any {
        val orientation = (args[0] as Number).toInt()
        val rotation = (args[1] as Number).toInt()
        var swapped = false
        // Rotation 0 or 2 swaps only for 90 or 270 degrees, and rotation 1 or 3 swaps only for 0
        // or 180. For example, rotation 1 with orientation 180 gives true, while rotation 0 with
        // orientation 180 gives false. Any other rotation value gives false.
        if ((rotation == 0 || rotation == 2) && (orientation == 90 || orientation == 270)) {
            swapped = true
        } else if (rotation == 1 || rotation == 3) {
            swapped = orientation == 0 || orientation == 180
        }
        return swapped
    }

    // Decodes an obfuscated string; the per-character steps are looked up reflectively
    private fun decode(encoded: String, key: Int): String {
        val chars = encoded.toCharArray()
        val state = CipherState()
        state.key = key
        val length = chars.size
        val mixed = LongArray(length)
        // Neither loop changes state.index directly; both rely on advance to move it forward, and
        // each pass resets it to 0 because the passes share one state.
        state.index = 0
        while (state.index < chars.size) {
            val i = state.index
            // Each mixed value is XORed with cipherKey combined with a fixed constant, so changing
            // cipherKey changes every decoded character.
            mixed[i] = mixChar(chars[i], state) xor (cipherKey xor 0xc75daf36f0076a9fUL.toLong())
            advance(state)
        }
        val out = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val i = state.index
            // Only the low 16 bits of each mixed long survive the conversion to Char.
            out[i] = mixed[i].toInt().toChar()
            advance(state)
        }
        return String(out)
    }

    private fun mixChar(c: Char, state: CipherState): Long {
        try {
            // The Method is resolved once and cached under a fixed key in the shared
            // ReflectionCache map, so later calls skip class loading.
            var mixer = ReflectionCache.values[-629572220]
            if (mixer == null) {
                val owner = ReflectionCache.loadClass(
                    signOf(TypedValue.complexToFloat(0)) + 3532,
                    ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 51161).toChar(),
                    44 - signOf(PointF.length(0.0f, 0.0f))
                ) as Class<*>
                mixer = owner.getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                ReflectionCache.values[-629572220] = mixer
            }
            // Invoked as a static method with the character code, and the same state is passed
            // twice.
            return (mixer as Method).invoke(null, c.code, state, state) as Long
        } catch (e: Throwable) {
            // Reflection wraps thrown errors, so the cause is rethrown when present, which gives
            // callers the underlying exception type.
            throw e.cause ?: e
        }
    }

    private fun advance(state: CipherState) {
        try {
            // Uses the same lookup-and-cache steps as mixChar, under its own cache key.
            var step = ReflectionCache.values[1673067087]
            if (step == null) {
                val owner = ReflectionCache.loadClass(
                    3072 - TextUtils.indexOf("", '0', 0, 0),
                    (47205 - View.MeasureSpec.getMode(0)).toChar(),
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 39
                ) as Class<*>
                step = owner.getMethod(decodeName(-1, 0, 0), Any::class.java, Any::class.java)
                ReflectionCache.values[1673067087] = step
            }
            (step as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    private fun decodeName(offset: Byte, length: Short, start: Int): String {
        val bytes = nameBytes
        // The output length is 1 - 3*length, and the first output byte depends only on start. Each
        // later byte adds the next table byte, read from offset+5 onward, to the running value.
        var source = offset + 4
        var value = 119 - start * 4
        val size = 1 - length * 3
        val out = ByteArray(size)
        val last = size - 1
        var pos = 0
        while (true) {
            out[pos] = value.toByte()
            source++
            if (pos == last) {
                // Each byte becomes one character with a zero high byte
                return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
            }
            value += bytes[source]
            pos++
        }
    }

    /**
     * NaN fails both tests and yields -1.
     */
    private fun signOf(value: Float) = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1
}
