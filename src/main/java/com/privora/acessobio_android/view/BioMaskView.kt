/*
 * Fills the whole view with maskColor, white when null, then erases an oval from that fill so the
 * preview behind shows through. getMaskRect is the one source of the oval's geometry, and
 * BioMaskSilhouette draws its border on that same rectangle.
 */
package com.privora.acessobio_android.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.View
import androidx.annotation.ColorInt

/**
 * Covers the camera preview with a colour and leaves the shape of the face uncovered.
 */
@SuppressLint("ViewConstructor")
class BioMaskView @JvmOverloads constructor(
    context: Context,
    maskType: MaskType,
    private val activity: Activity,
    @ColorInt private val maskColor: Int? = null
) : View(context) {

    enum class MaskType {
        FACE
    }

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = maskColor ?: Color.WHITE
    }
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    init {
        // A software layer gives the view its own bitmap, so the CLEAR paint in onDraw erases to
        // transparent there.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * The uncovered oval: 70% of the screen's width, a third taller than wide, its centre a little
     * above the middle.
     */
    fun getMaskRect(): RectF {
        // Before layout, width and height are 0, so the display size stands in and a rectangle is
        // available early.
        val viewWidth = if (width > 0) width else activity.resources.displayMetrics.widthPixels
        val viewHeight = if (height > 0) height else activity.resources.displayMetrics.heightPixels
        val ovalWidth = viewWidth * 0.7f
        val ovalHeight = ovalWidth * 4f / 3f
        val left = (viewWidth - ovalWidth) / 2f
        // Example: a 1080 x 2340 view gives a 756 x 1008 oval with left 162 and top 1053 - 504 =
        // 549, so the rect is (162, 549, 918, 1557).
        val top = viewHeight * 0.45f - ovalHeight / 2f
        return RectF(left, top, left + ovalWidth, top + ovalHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        canvas.drawOval(getMaskRect(), clearPaint)
    }
}
