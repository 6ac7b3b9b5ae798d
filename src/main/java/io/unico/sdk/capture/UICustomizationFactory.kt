/*
 * Builds a liveness UICustomization from a ThemeColors. It creates the toolbar, center hint, hint
 * animation, face frame, version label and background sections and fills them from the theme's
 * colors plus fixed sizes, alphas and positions. The sections go to the UICustomization
 * constructor in that order. The hint text color comes from the static ThemeColors.hintTextColor
 * instead of an instance getter. Every Int color is wrapped as Color.ColorInt by the private
 * toColor extension.
 */
package io.unico.sdk.capture

import io.unico.liveness.sdk.customization.BackgroundCustomization
import io.unico.liveness.sdk.customization.CenterHintCustomization
import io.unico.liveness.sdk.customization.Color
import io.unico.liveness.sdk.customization.FaceFrameCustomization
import io.unico.liveness.sdk.customization.HintAnimation
import io.unico.liveness.sdk.customization.ToolbarCustomization
import io.unico.liveness.sdk.customization.UICustomization
import io.unico.liveness.sdk.customization.VersionLabelCustomization

/**
 * Builds a [UICustomization] from the colors of a [ThemeColors].
 *
 */
object UICustomizationFactory {
    @JvmStatic
    fun create(view: ThemeColors): UICustomization {
        val toolbar = ToolbarCustomization()
        toolbar.setCloseButtonColor(view.closeButtonColor().toColor())
        toolbar.setBackgroundAlpha(0)
        toolbar.setTitleText("")
        val centerHint = CenterHintCustomization()
        // The view goes in inside an Object array along with two constants and its identity hash,
        // and the result is cast to Int, so a non-Int result throws ClassCastException.
        centerHint.setTextColor(view.let {
            ThemeColors.hintTextColor(
                arrayOf<Any>(it),
                -45633255,
                45633255,
                System.identityHashCode(it)
            ) as Int
        }.toColor())
        centerHint.setVerticalPosition(50)
        centerHint.setBackgroundColor(view.hintBackgroundColor().toColor())
        centerHint.setBackgroundOpacity(50)
        centerHint.setTextAlpha(100)
        val hintAnimation = HintAnimation()
        val faceFrame = FaceFrameCustomization()
        faceFrame.setStrokeFaceNotAlignedColor(
            view.faceNotAlignedColor()
                .toColor()
        )
        faceFrame.setStrokeFaceAlignedColor(view.faceAlignedColor().toColor())
        val versionLabel = VersionLabelCustomization()
        versionLabel.setTextSize(12)
        // The version label text uses the same backgroundColor as the background section.
        versionLabel.setTextColor(
            view
                .backgroundColor()
                .toColor()
        )
        versionLabel.setTextAlpha(20)
        val backgroundCustomization = BackgroundCustomization()
        backgroundCustomization.setBackgroundColor(
            view
                .backgroundColor()
                .toColor()
        )
        backgroundCustomization.setBackgroundAlpha(100)
        // Argument order must match the constructor: toolbar, center hint, hint animation, face
        // frame, version label, background.
        return UICustomization(toolbar, centerHint, hintAnimation, faceFrame, versionLabel, backgroundCustomization)
    }

    private fun Int.toColor(): Color.ColorInt {
        return Color.ColorInt(this)
    }
}
