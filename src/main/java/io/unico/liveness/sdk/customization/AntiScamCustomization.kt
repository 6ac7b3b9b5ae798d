package io.unico.liveness.sdk.customization

import androidx.annotation.FontRes
import androidx.annotation.StyleRes
import io.unico.liveness.sdk.R

/**
 * Customization of the anti scam components
 *
 * @property textMessage Text message of the scam warning
 * @property textFont Font resource of the text message
 * @property textSize Text size of the text message
 * @property textColor Text color of the text message
 * @property textAlpha Text alpha of the text message
 * @property textStyle Style resource of the text message
 * @property backgroundColor Background color
 * @property backgroundOpacity Background opacity
 * @property cornerRadius Corner radius
 * @property flashColor Flash color
 */
data class AntiScamCustomization @JvmOverloads constructor(
    var textMessage: String? = null,
    @FontRes
    var textFont: Int? = null,
    var textSize: Int? = null,
    var textColor: Color = Color.ColorRes(R.color.text_color),
    var textAlpha: Int? = 100,
    @StyleRes
    var textStyle: Int? = null,
    var backgroundColor: Color = Color.ColorRes(R.color.color_surface),
    var backgroundOpacity: Int = 100,
    var cornerRadius: Int = 20,
    var flashColor: Color = Color.ColorRes(R.color.flash_color)
)
