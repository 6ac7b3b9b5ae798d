/*
 * Draws a full-view tinted overlay with a transparent face-shaped cut-out, an outline whose colour
 * follows face alignment, an optional fading hint gradient at one edge of the cut-out, and a short
 * green flash. onSizeChanged works out frameRect, the stroke scale matrix and framePath from the
 * view size, relativeWidth and the frame customization. onDraw only paints those prepared objects,
 * so the geometry must be rebuilt whenever its inputs change, and the relativeWidth setter does
 * this by calling onSizeChanged itself. The faceFitted, gradientOrientation and flash setters
 * change paints or flags and request a redraw. The companion helpers find and cache static methods
 * by reflection and rebuild strings from tables, and one such string selects the rounded-rectangle
 * branch of the path.
 */
package io.unico.liveness.sdk.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withSave
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.dp
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.customization.FaceFrameCustomization
import io.unico.liveness.sdk.customization.GeometryType
import io.unico.liveness.sdk.customization.HintAnimation
import io.unico.liveness.sdk.customization.Orientation
import io.unico.liveness.sdk.customization.UICustomization
import java.lang.reflect.Method
import kotlin.math.roundToInt

internal class FaceFrameView : View {

    companion object {
        const val FRAME_DEFAULT_ASPECT_RATIO = 1.6f

        private val charTable: CharArray = charArrayOf()
        private val nameTable: ByteArray = byteArrayOf()

        // Looks up a static method through the shared registry, caches it and invokes it.
        private fun invokeStatic(
                cacheKey: Int,
                classId: Int,
                classMarker: Char,
                classTag: Int,
                methodName: () -> String,
                parameterTypes: Array<Class<*>?>,
                vararg args: Any?
        ): Any? {
            // The method is looked up only on the first call for a cacheKey and is then stored in
            // the shared ReflectionCache, so later calls with that key skip class loading and
            // lookup; a key must therefore always stand for the same method and parameter types.
            try {
                val methods = ReflectionCache.values
                var method = methods[cacheKey]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(classId, classMarker, classTag) as Class<*>
                    method = owner.getMethod(methodName(), *parameterTypes)
                    methods[cacheKey] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Rethrows the cause when there is one, so an exception raised inside the invoked
                // method reaches the caller instead of the reflection wrapper.
                throw e.cause ?: e
            }
        }

        // Rebuilds an encoded string from the shared character table.
        private fun decodeString(encoded: String?, key: IntArray, reverse: Boolean): String {
            val bytes = encoded?.toByteArray(Charsets.ISO_8859_1)
            val cursor = CipherState()
            // key is read as start, length, shift and rotation, so it needs at least four entries,
            // and start plus length must fit inside charTable.
            val start = key[0]
            val length = key[1]
            val shift = key[2]
            val rotation = key[3]

            // Every table entry passes through a static call before any slicing, so the cost grows
            // with the whole table, not with length.
            val table = CharArray(charTable.size)
            for (i in charTable.indices) {
                table[i] = invokeStatic(
                        782941219, 2166, 0.toChar(), 51,
                        { decodeName(0, 0, 0) },
                        arrayOf(Int::class.javaPrimitiveType),
                        charTable[i].code
                ) as Char
            }

            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)

            if (bytes != null) {
                val decoded = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                // The loop never advances cursor.position itself; only the static call at the end
                // of each pass moves it. Each output char also depends on the previous output
                // char, so the positions must be handled strictly in order.
                while (cursor.position < length) {
                    val index = cursor.position
                    // A flag byte of 1 at the same position selects one transform and any other
                    // byte selects the other; bytes must be at least length long.
                    if (bytes[index] == 1.toByte()) {
                        decoded[index] = invokeStatic(
                                958688991, 1128, 2809.toChar(), 47,
                                { decodeName(1, 0, 0) },
                                arrayOf(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType),
                                chars[index].code, previous.code
                        ) as Char
                    } else {
                        decoded[index] = invokeStatic(
                                446475258, 244, 0.toChar(), 52,
                                { "" },
                                arrayOf(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType),
                                chars[index].code, previous.code
                        ) as Char
                    }
                    previous = decoded[cursor.position]
                    invokeStatic(
                            2132729809, 582, 0.toChar(), 48,
                            { decodeName(2, 0, 0) },
                            arrayOf(Any::class.java, Any::class.java),
                            cursor, cursor
                    )
                }
                chars = decoded
            }

            // Rotates left by rotation places: with length 5 and rotation 2, abcde becomes cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }

            // Reversal comes after rotation, and swapping these two steps would give a different
            // result.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    reversed[cursor.position] = chars[length - cursor.position - 1]
                    cursor.position++
                }
                chars = reversed
            }

            // Subtracting shift from every char code is the last step.
            if (shift > 0) {
                cursor.position = 0
                while (cursor.position < length) {
                    chars[cursor.position] = chars[cursor.position] - key[2]
                    cursor.position++
                }
            }

            return String(chars)
        }

        // Builds a method name from the shared name table.
        private fun decodeName(seed: Int, offset: Int, sizeFactor: Int): String {
            // The output length is 1 - 4 * sizeFactor, so sizeFactor 0 gives a single byte and
            // returns before nameTable is read. Each further byte is the previous value minus the
            // next table entry, and the first entry read is at index 4 - 4 * offset.
            var index = 3 - offset * 4
            val size = 1 - sizeFactor * 4
            val table = nameTable
            var value = 101 - seed * 2
            val bytes = ByteArray(size)
            val last = size - 1
            var i = 0
            while (true) {
                bytes[i] = value.toByte()
                if (i == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                i++
                index++
                value = -table[index] + value
            }
        }
    }

    private val frameCustomization: FaceFrameCustomization = OzLivenessSDK.config.customization.faceFrameCustomization
    private val hintAnimation: HintAnimation = OzLivenessSDK.config.customization.hintAnimation
    /**
     * Share of the view height used as the reference frame height in onSizeChanged.
     */
    private var frameRatio: Float = 3f / 4f

    internal var debugVisualization: Boolean = false
    var backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        OzLivenessSDK.config.customization.backgroundCustomization.let { bg ->
            style = Paint.Style.FILL
            color = bg.backgroundColor.getColor(context, bg.backgroundAlpha)
        }
    }

    private val backgroundRect: RectF = RectF()
    internal var faceRect: RectF? = null
    val frameRect: RectF = RectF()
    private val framePath: Path = Path()
    private var frameStrokeScaleMatrix: Matrix = Matrix()
    private var transparentPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val flashPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GREEN
    }
    val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = frameCustomization.strokeWidth.dp(context)
        color = frameCustomization.strokeFaceNotAlignedColor.getColor(context, frameCustomization.strokeAlpha)
    }

    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
    }

    internal var relativeWidth: Float? = null
        set(value) {
            // Replays onSizeChanged with the current size, because frameRect and framePath are
            // only rebuilt there; setting the same value again does nothing.
            if (value != field) {
                field = value
                onSizeChanged(width, height, width, height)
                invalidate()
            }
        }

    var faceFitted: Boolean = false
        set(value) {
            // Only a change recolours the stroke, while the field is stored either way.
            if (value != field) {
                strokePaint.color = (if (value)
                    frameCustomization.strokeFaceAlignedColor
                else
                    frameCustomization.strokeFaceNotAlignedColor).getColor(context, frameCustomization.strokeAlpha)
                invalidate()
            }
            field = value
        }

    var gradientOrientation: Orientation? = null
        set(newOrientation) {
            if (newOrientation != field) {
                // The shader fades from the hint colour at the chosen frame edge to transparent
                // over 30% of the frame size; for example, a 600 px wide frame with LEFT is clear
                // 180 px in from its left edge. It uses frameRect as it is now, so a later resize
                // does not move it until the orientation changes. Null and every value other than
                // LEFT, RIGHT and BOTTOM use the top edge.
                val colors = intArrayOf(hintAnimation.hintGradientColor.getColor(context, hintAnimation.hintGradientOpacity), Color.TRANSPARENT)
                gradientPaint.reset()
                gradientPaint.shader = when (newOrientation) {
                    Orientation.LEFT -> {
                        LinearGradient(frameRect.left, 0f, frameRect.left + frameRect.width() * 0.3f, 0f, colors, null, Shader.TileMode.CLAMP)
                    }
                    Orientation.RIGHT -> {
                        LinearGradient(frameRect.right, 0f, frameRect.right - frameRect.width() * 0.3f, 0f, colors, null, Shader.TileMode.CLAMP)
                    }
                    Orientation.BOTTOM -> {
                        LinearGradient(0f, frameRect.bottom, 0f, frameRect.bottom - frameRect.height() * 0.3f, colors, null, Shader.TileMode.CLAMP)
                    }
                    else -> {
                        LinearGradient(0f, frameRect.top, 0f, frameRect.top + frameRect.height() * 0.3f, colors, null, Shader.TileMode.CLAMP)
                    }
                }
                invalidate()
            }
            field = newOrientation
        }

    /**
     * While true, onDraw paints only the green fill and skips the overlay and the frame.
     */
    private var flash: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    constructor(context: Context) : super(context, null)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        // Only this constructor turns on drawing and a hardware layer, and the CLEAR cut-out in
        // onDraw erases pixels of that layer.
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (flash) {
            canvas.drawRect(backgroundRect, flashPaint)
            return
        }

        // Order matters: the CLEAR paint punches the frame hole through the background just
        // painted, the gradient then fills the hole, and the stroke comes last so it stays on top.
        canvas.drawRect(backgroundRect, backgroundPaint)
        canvas.drawPath(framePath, transparentPaint)
        canvas.drawPath(framePath, gradientPaint)

        canvas.withSave {
            // Drawing the stroke through the scale matrix places it slightly outside the cleared
            // area instead of on its edge.
            concat(frameStrokeScaleMatrix)

            drawPath(framePath, strokePaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val strokePadding = frameCustomization.strokePadding.dp(context) * 1.5f

        // Geometry is only recomputed while relativeWidth is set; otherwise backgroundRect and
        // frameRect keep their previous values.
        if (relativeWidth != null) {
            val frameHeight: Float = height * frameRatio
            // x below always works out to width / 2, since frameHeight / 2 minus (frameHeight -
            // width) / 2 equals width / 2.
            val translationY = (frameHeight - width) / 2f
            val relativeWidthValue = relativeWidth?.times(frameHeight)
            // relativeWidth scales the reference height and is then capped. With width 1080 and
            // height 1920, frameHeight is 1440, so 0.5 gives 720. A value of 1.0 gives 1440, which
            // reaches 95% of the width (1026) and falls back to 972.
            val relativeWidth: Float = if (relativeWidthValue == null || relativeWidthValue >= width * 0.95f) width * 0.9f else relativeWidthValue

            // frameWidth and frameHeightReal are half-extents, and the height follows the geometry
            // ratio.
            val frameWidth: Int = (relativeWidth / 2f).roundToInt()
            val frameHeightReal: Int = (frameWidth * frameCustomization.geometryType.ratio).roundToInt()

            val x: Int = (frameHeight / 2f - translationY).roundToInt()
            // verticalPosition is a percentage of the free space: 0 puts the frame's top at the
            // view top and 100 puts its bottom at the view bottom. For example, a half-height of
            // 576 in a 1920 view at 50 gives y = 576 + 768 * 0.5 = 960, the centre.
            val y: Int = (frameHeightReal + (height - frameHeightReal * 2) * (frameCustomization.verticalPosition / 100f)).toInt()

            backgroundRect.set(0f, 0f, w.toFloat(), h.toFloat())

            // Each side is pushed out by the stroke width.
            frameRect.set(
                    x - frameWidth - strokePaint.strokeWidth,
                    y - frameHeightReal - strokePaint.strokeWidth,
                    x + frameWidth + strokePaint.strokeWidth,
                    y + frameHeightReal + strokePaint.strokeWidth
            )
        }

        if (frameCustomization.strokeWidth != 0f) {
            // Scales around the frame centre by 1 plus padding over size; for example, a 740 px
            // wide frame with 30 px of padding scales by about 1.04, which moves each side out by
            // about 15 px.
            val strokeWidth = 1f + (strokePadding / frameRect.width())
            val strokeHeight = 1f + (strokePadding / frameRect.height())
            frameStrokeScaleMatrix.setScale(strokeWidth, strokeHeight, frameRect.centerX(), frameRect.centerY())
        } else {
            // A zero stroke width collapses the matrix, so no outline shows.
            frameStrokeScaleMatrix.setScale(0f, 0f)
        }

        framePath.reset()
        val geometryType = frameCustomization.geometryType
        when {
            // Oval and Circle both inscribe an ellipse in frameRect, which is round only when
            // frameRect is square.
            geometryType is GeometryType.Oval || geometryType is GeometryType.Circle -> framePath.addOval(frameRect, Path.Direction.CW)
            // The other rounded geometry is matched by its encoded class name.
            geometryType is GeometryType.Square ||
                    Class.forName(decodeString("", intArrayOf(), false).intern()).isInstance(geometryType) -> {
                // The radius is used as is, without the dp conversion applied to the stroke sizes;
                // a geometry that matches neither branch leaves framePath empty.
                val geometryRadius = frameCustomization.geometryType.radius
                framePath.addRoundRect(frameRect, geometryRadius, geometryRadius, Path.Direction.CW)
            }
        }
    }

    internal fun flash() {
        flash = true
        // Each call posts its own reset, so with overlapping calls the earliest pending reset ends
        // the flash.
        Handler(Looper.getMainLooper()).postDelayed({
            flash = false
            invalidate()
        }, 150)
    }

    fun forceLightMode(context: Context) {
        // Takes the colour from a newly built default UICustomization instead of the SDK config,
        // and without the alpha used for the initial paint.
        val backgroundCustomization = UICustomization().backgroundCustomization
        backgroundPaint.color = backgroundCustomization.backgroundColor.getColor(context)
        invalidate()
    }
}
