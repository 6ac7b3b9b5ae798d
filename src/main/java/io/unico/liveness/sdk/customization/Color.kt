package io.unico.liveness.sdk.customization

import android.content.Context
import androidx.core.content.ContextCompat

/** A color of the liveness screens, given as a resource or a value; [getColor] applies an opacity in percent. */
sealed class Color {
    data class ColorRes(@androidx.annotation.ColorRes val resId: Int) : Color()

    data class ColorInt(@androidx.annotation.ColorInt val color: Int) : Color()

    @androidx.annotation.ColorInt
    fun getColor(context: Context, opacityPercent: Int = 100): Int {
        val color = when (this) {
            is ColorRes -> ContextCompat.getColor(context, resId)
            is ColorInt -> color
        }
        val alpha = (android.graphics.Color.alpha(color) * opacityPercent.coerceIn(0, 100)) / 100
        return (color and 0x00FFFFFF) or (alpha shl 24)
    }
}
