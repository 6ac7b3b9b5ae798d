/*
 * Holds sixteen theme colours, each defaulting to Color.TRANSPARENT as the "not set" marker, and
 * maps seven generic role getters onto them. Because Color.TRANSPARENT is 0, a colour deliberately
 * set to fully transparent reads the same as one left unset. As a data class it also gets equality
 * and copy.
 */
package io.unico.sdk.capture

import android.graphics.Color

/**
 * The theme's colors for the capture screens; [Color.TRANSPARENT] means "not set".
 * The functions name the roles the selfie camera's customization gives them.
 */
data class SelfieCameraColors(
    val backgroundColor: Int = Color.TRANSPARENT,
    val validColor: Int = Color.TRANSPARENT,
    val errorColor: Int = Color.TRANSPARENT,
    val neutralColor: Int = Color.TRANSPARENT,
    val boxMessageBackgroundColor: Int = Color.TRANSPARENT,
    val boxMessageTextColor: Int = Color.TRANSPARENT,
    val colorBackgroundPopupError: Int = Color.TRANSPARENT,
    val colorTextPopupError: Int = Color.TRANSPARENT,
    val colorBackgroundButtonPopupError: Int = Color.TRANSPARENT,
    val colorTextButtonPopupError: Int = Color.TRANSPARENT,
    val backgroundTakePictureButton: Int = Color.TRANSPARENT,
    val iconTakePictureButton: Int = Color.TRANSPARENT,
    val colorBackgroundBottomDocument: Int = Color.TRANSPARENT,
    val colorTextBottomDocument: Int = Color.TRANSPARENT,
    val progressBar: Int = Color.TRANSPARENT,
    val backgroundButtonCancel: Int = Color.TRANSPARENT,
) {
    /**
     * Strokes take the neutral colour, not the valid or error ones.
     */
    fun strokeColor(): Int = neutralColor

    fun progressColor(): Int = progressBar

    fun backgroundColor(): Int = backgroundColor

    fun foregroundColor(): Int = boxMessageTextColor

    /**
     * The take-picture button's background and icon colours serve as the generic button colours.
     */
    fun buttonBackgroundColor(): Int = backgroundTakePictureButton

    fun buttonTextColor(): Int = iconTakePictureButton

    /**
     * Feedback takes the box message colours, and foregroundColor takes the box message's text
     * colour.
     */
    fun backgroundFeedbackColor(): Int = boxMessageBackgroundColor
}
