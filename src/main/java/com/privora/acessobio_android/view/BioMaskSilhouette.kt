/*
 * Strokes the oval that BioMaskView.getMaskRect returns, so the ring lies on the edge of the
 * mask's hole. Nothing is drawn until both a mask view and a mask type are set.
 */
package com.privora.acessobio_android.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.annotation.ColorInt

/**
 * Draws the border of the mask's uncovered shape in [colorBorder].
 */
@SuppressLint("ViewConstructor")
class BioMaskSilhouette(
    context: Context,
    private var bioMaskView: BioMaskView?,
    private var maskType: BioMaskView.MaskType?,
    @JvmField @ColorInt var colorBorder: Int?
) : View(context) {

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // 6 dp in pixels: at density 3.0 this is 18 px, centred on the oval's edge.
        strokeWidth = 6f * context.resources.displayMetrics.density
    }

    fun setBioMaskView(bioMaskView: BioMaskView?) {
        this.bioMaskView = bioMaskView
    }

    fun setMaskType(maskType: BioMaskView.MaskType?) {
        this.maskType = maskType
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val mask = bioMaskView ?: return
        if (maskType == null) return
        // Read on each draw, so a new colorBorder shows at the next redraw.
        borderPaint.color = colorBorder ?: Color.WHITE
        canvas.drawOval(mask.getMaskRect(), borderPaint)
    }
}
