/*
 * Builds the capture screen palette by resolving each colour the theme supplies and falling back
 * to the SDK's own colour resource where a value is missing or unusable. resolveColors calls
 * resolveColor once per field, except the cancel button colour, which always comes from its
 * resource; if anything still throws, the whole palette becomes the SelfieCameraColors defaults.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.privora.acessobio_android.R
import com.privora.acessobio_android.onboarding.IAcessoBioTheme

/**
 * Função que lê a paleta de cores do tema da aplicação.
 *
 * @param theme Inspecionar [IAcessoBioTheme]
 * @param context Inspecionar [Context]
 * @return [SelfieCameraColors]
 * */
fun resolveColors(theme: IAcessoBioTheme, context: Context): SelfieCameraColors {
    // resolveColor handles its own failures, so this catch covers a theme getter throwing or the
    // cancel colour resource lookup failing.
    return try {
        SelfieCameraColors(
                backgroundColor = resolveColor(context, theme.getColorBackground(), R.color.unico_color_background),
                validColor = resolveColor(context, theme.getColorSilhouetteSuccess(), R.color.unico_color_silhouette_success),
                errorColor = resolveColor(context, theme.getColorSilhouetteError(), R.color.unico_color_silhouette_error),
                neutralColor = resolveColor(context, theme.getColorSilhouetteNeutral(), R.color.unico_color_silhouette_neutral),
                boxMessageBackgroundColor = resolveColor(context, theme.getColorBoxMessage(), R.color.unico_color_box_message),
                boxMessageTextColor = resolveColor(context, theme.getColorTextMessage(), R.color.unico_color_text_message),
                colorBackgroundPopupError = resolveColor(context, theme.getColorBackgroundPopupError(), R.color.unico_color_background_popup_error),
                colorTextPopupError = resolveColor(context, theme.getColorTextPopupError(), R.color.unico_color_text_popup_error),
                colorBackgroundButtonPopupError = resolveColor(context, theme.getColorBackgroundButtonPopupError(), R.color.unico_color_background_button_popup_error),
                colorTextButtonPopupError = resolveColor(context, theme.getColorTextButtonPopupError(), R.color.unico_color_text_button_popup_error),
                backgroundTakePictureButton = resolveColor(context, theme.getColorBackgroundTakePictureButton(), R.color.unico_color_background_take_picture_button),
                iconTakePictureButton = resolveColor(context, theme.getColorIconTakePictureButton(), R.color.unico_color_icon_take_picture_button),
                colorBackgroundBottomDocument = resolveColor(context, theme.getColorBackgroundBottomDocument(), R.color.unico_color_background_bottom_document),
                colorTextBottomDocument = resolveColor(context, theme.getColorTextBottomDocument(), R.color.unico_color_text_bottom_document),
                progressBar = resolveColor(context, theme.getColorProgressBar(), R.color.unico_color_progress_bar_capture),
                backgroundButtonCancel = ContextCompat.getColor(context, R.color.unico_color_button_cancel)
        )
    } catch (err: Exception){
        //return default SelfieCameraColors
        SelfieCameraColors()
    }

}

/**
 * Função que obtém a cor a partir de uma definição interna ou externa.
 * Em caso de falha, é retornado uma definição interna.
 *
 * @param context
 * @param value Valor.
 * @param default Definição interna.
 * */
private fun resolveColor(context: Context, value: Any?, @ColorRes default: Int): Int {
    // An unparseable string (IllegalArgumentException), a value of another type
    // (ClassCastException) or a missing resource all end in the default resource colour.
    return try {
        // Three cases: null uses the default resource; a String goes through Color.parseColor, so
        // "#FF0000" gives 0xFFFF0000; an Int above zero is treated as a resource id, while zero or
        // below is returned as a ready colour, since opaque ARGB values such as 0xFF000000 are
        // negative Ints.
        when (value) {
            null -> ContextCompat.getColor(context, default)
            is String -> Color.parseColor(value)
            else -> if ((value as Int) > 0) ContextCompat.getColor(context, value) else value
        }
    } catch (err: Exception) {
        //return as default
        ContextCompat.getColor(context, default)
    }
}
