/*
 * Prepares the three FaceTec customization objects for selfie capture (normal, low light and
 * dynamic dimming) and installs them into FaceTecSDK. The constructor takes the three objects and
 * asks the opener for a branding flag and image. It then stamps shared settings on each object
 * through applyCommonSettings. Later, applyCustomization merges a SelfieCameraColors palette into
 * each object with its own builder and hands the results to FaceTecSDK. The objects are changed in
 * place and kept across calls, so a colour set by one call stays until a later call overwrites it,
 * and a palette colour equal to Color.TRANSPARENT leaves the earlier value untouched.
 */
package io.unico.sdk.capture

import android.graphics.Color
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils

import com.privora.acessobio_android.R
import com.facetec.sdk.FaceTecCancelButtonCustomization
import com.facetec.sdk.FaceTecCustomization
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecVocalGuidanceCustomization

/**
 * Stores the caller's customization objects as given, so every change made by init and the
 * builders lands on those same instances.
 */
class UnicoCheckCameraOpenerSelfie(
    private val customization: FaceTecCustomization,
    private val lowLightCustomization: FaceTecCustomization,
    private val dynamicDimmingCustomization: FaceTecCustomization,
    opener: UnicoCheckCameraOpener
): SelfieCameraPreparer {

    /**
     * Set once from the opener's branding flag in init. showBranding ORs it with each call's
     * request, so while it is true the branding image is shown on all three variants no matter
     * what applyCustomization receives.
     */
    private var userClosedCamera: Boolean = false

    /**
     * Runs before any applyCustomization call, so the branding image and fixed settings are
     * already in place. showBrandingImage is reset to false here and is only switched back on when
     * applyCustomization runs.
     */
    init {
        // resolveIcon yields a flag and a drawable resource id, destructured in that order, and
        // the same image id goes to all three customizations.
        val (shouldShowBranding, brandingImage) = opener.resolveIcon()
        userClosedCamera = shouldShowBranding
        applyCommonSettings(customization, brandingImage)
        applyCommonSettings(lowLightCustomization, brandingImage)
        applyCommonSettings(dynamicDimmingCustomization, brandingImage)
    }

    /**
     * Builds and installs all three variants in one pass. Example: with userClosedCamera false and
     * showBranding null, the flag becomes false and the branding image stays hidden. With
     * userClosedCamera true, it is shown even when showBranding is false.
     */
    override fun applyCustomization(camera: SelfieCameraColors, showBranding: Boolean?) {
        val branding = showBranding ?: false

        // Each builder mutates and returns the stored object, so FaceTecSDK receives the same
        // instances held in the fields.
        FaceTecSDK.setCustomization(mainCustomization(camera, customization, branding))
        FaceTecSDK.setLowLightCustomization(lowLightCustomization(camera, lowLightCustomization, branding))
        FaceTecSDK.setDynamicDimmingCustomization(dynamicDimmingCustomization(camera, dynamicDimmingCustomization, branding))
    }

    /**
     * Fixed dark palette: background, overlay, result screen and frame are forced to black, and
     * text and borders to white. Only the oval stroke, oval progress and button colours come from
     * the palette; backgroundColor, foregroundColor and backgroundFeedbackColor are ignored. The
     * feedback background is not touched here, so it keeps whatever was set before.
     */
    private fun dynamicDimmingCustomization(
        cameraColors: SelfieCameraColors,
        customization: FaceTecCustomization,
        showBrandingImage: Boolean
    ): FaceTecCustomization {

        with(cameraColors) {
            // Color.TRANSPARENT is 0, so any palette colour with value 0 means not provided and
            // the existing stroke stays; fully transparent cannot be applied as a real colour
            // through this path.
            if (strokeColor()!= Color.TRANSPARENT) {
                customization.ovalCustomization.strokeColor = strokeColor()
            }

            if (progressColor() != Color.TRANSPARENT) {
                // Both progress colour slots get the same value, so they always end up equal.
                customization.ovalCustomization.progressColor1 = progressColor()
                customization.ovalCustomization.progressColor2 = progressColor()
            }

            customization.guidanceCustomization.backgroundColors = Color.BLACK
            customization.overlayCustomization.backgroundColor = Color.BLACK
            customization.resultScreenCustomization.backgroundColors = Color.BLACK
            customization.frameCustomization.backgroundColor = Color.BLACK

            customization.resultScreenCustomization.resultAnimationForegroundColor = Color.BLACK

            customization.guidanceCustomization.foregroundColor = Color.WHITE
            customization.guidanceCustomization.retryScreenHeaderTextColor = Color.WHITE
            customization.guidanceCustomization.retryScreenSubtextTextColor = Color.WHITE
            customization.guidanceCustomization.readyScreenHeaderTextColor = Color.WHITE
            customization.guidanceCustomization.readyScreenSubtextTextColor = Color.WHITE

            customization.guidanceCustomization.retryScreenImageBorderColor = Color.WHITE
            customization.guidanceCustomization.buttonBorderColor = Color.WHITE
            customization.frameCustomization.borderColor = Color.WHITE
            customization.feedbackCustomization.textColor = Color.WHITE
            customization.resultScreenCustomization.foregroundColor = Color.WHITE
            customization.resultScreenCustomization.activityIndicatorColor = Color.WHITE

            if (buttonBackgroundColor() != Color.TRANSPARENT) {
                customization.guidanceCustomization.buttonBackgroundNormalColor =
                    buttonBackgroundColor()
                customization.guidanceCustomization.buttonBackgroundHighlightColor =
                    buttonBackgroundColor()
                // The disabled button reuses the palette colour with alpha set to 77 of 255, about
                // 30% opacity; for example 0xFF1565C0 becomes 0x4D1565C0.
                customization.guidanceCustomization.buttonBackgroundDisabledColor =
                    ColorUtils.setAlphaComponent(
                        buttonBackgroundColor(),
                        77
                    )
            }

            if (buttonTextColor() != Color.TRANSPARENT) {
                // All three text states get the same colour, so only the button background's
                // reduced alpha distinguishes the disabled state.
                customization.guidanceCustomization.buttonTextDisabledColor = buttonTextColor()
                customization.guidanceCustomization.buttonTextHighlightColor = buttonTextColor()
                customization.guidanceCustomization.buttonTextNormalColor = buttonTextColor()
            }
            customization.cancelButtonCustomization.customImage =
                R.drawable.ic_close_white
            // Overrides the false written by applyCommonSettings, using the OR in showBranding.
            customization.overlayCustomization.showBrandingImage = showBranding(showBrandingImage)
        }

        return customization
    }

    /**
     * Counterpart of the dark variant with a fixed light palette: white backgrounds with black
     * text and borders. Unlike the dark variant, it also sets a white feedback background. Stroke,
     * progress and button colours still come from the palette when non-zero.
     */
    private fun lowLightCustomization(
        cameraColors: SelfieCameraColors,
        customization: FaceTecCustomization,
        showBrandingImage: Boolean
    ): FaceTecCustomization {

        with(cameraColors) {

            if (strokeColor() != Color.TRANSPARENT) {
                customization.ovalCustomization.strokeColor = strokeColor()
            }

            if (progressColor() != Color.TRANSPARENT) {
                customization.ovalCustomization.progressColor1 = progressColor()
                customization.ovalCustomization.progressColor2 = progressColor()
            }

            customization.guidanceCustomization.backgroundColors = Color.WHITE
            customization.overlayCustomization.backgroundColor = Color.WHITE
            customization.resultScreenCustomization.backgroundColors = Color.WHITE
            customization.frameCustomization.backgroundColor = Color.WHITE

            customization.resultScreenCustomization.resultAnimationForegroundColor = Color.WHITE

            customization.guidanceCustomization.foregroundColor = Color.BLACK
            customization.guidanceCustomization.retryScreenHeaderTextColor = Color.BLACK
            customization.guidanceCustomization.retryScreenSubtextTextColor = Color.BLACK
            customization.guidanceCustomization.readyScreenHeaderTextColor = Color.BLACK
            customization.guidanceCustomization.readyScreenSubtextTextColor = Color.BLACK

            customization.guidanceCustomization.retryScreenImageBorderColor = Color.BLACK
            customization.guidanceCustomization.buttonBorderColor = Color.BLACK
            customization.frameCustomization.borderColor = Color.BLACK
            customization.feedbackCustomization.textColor = Color.BLACK
            customization.resultScreenCustomization.foregroundColor = Color.BLACK

            if (buttonBackgroundColor() != Color.TRANSPARENT) {
                customization.guidanceCustomization.buttonBackgroundNormalColor =
                    buttonBackgroundColor()
                customization.guidanceCustomization.buttonBackgroundHighlightColor =
                    buttonBackgroundColor()
                customization.guidanceCustomization.buttonBackgroundDisabledColor =
                    ColorUtils.setAlphaComponent(
                        buttonBackgroundColor(),
                        77
                    )
            }

            if (buttonTextColor() != Color.TRANSPARENT) {
                customization.guidanceCustomization.buttonTextDisabledColor = buttonTextColor()
                customization.guidanceCustomization.buttonTextHighlightColor = buttonTextColor()
                customization.guidanceCustomization.buttonTextNormalColor = buttonTextColor()
            }

            customization.resultScreenCustomization.activityIndicatorColor = Color.BLACK
            customization.feedbackCustomization.backgroundColors = Color.WHITE
            // Close icon drawable chosen for this variant; the main and dark variants use ic_close
            // and ic_close_white.
            customization.cancelButtonCustomization.customImage = R.drawable.ic_close_black
            customization.overlayCustomization.showBrandingImage = showBranding(showBrandingImage)
        }

        return customization
    }

    /**
     * Only variant that takes background, foreground and feedback colours from the palette. Each
     * group is applied only when its colour is non-zero, so an all-TRANSPARENT palette leaves
     * every colour as it was and only the close icon and branding flag change.
     */
    private fun mainCustomization(
        cameraColors: SelfieCameraColors,
        customization: FaceTecCustomization,
        showBrandingImage: Boolean
    ): FaceTecCustomization {

        with(cameraColors) {

            if (strokeColor() != Color.TRANSPARENT) {
                customization.ovalCustomization.strokeColor = strokeColor()
            }

            if (progressColor() != Color.TRANSPARENT) {
                customization.ovalCustomization.progressColor1 = progressColor()
                customization.ovalCustomization.progressColor2 = progressColor()
            }

            if (backgroundColor() != Color.TRANSPARENT) {
                customization.guidanceCustomization.backgroundColors = backgroundColor()
                customization.overlayCustomization.backgroundColor = backgroundColor()
                customization.resultScreenCustomization.backgroundColors = backgroundColor()
                customization.frameCustomization.backgroundColor = backgroundColor()
                // The result animation foreground follows the background colour, not the
                // foreground, which is why it is set inside this block.
                customization.resultScreenCustomization.resultAnimationForegroundColor = backgroundColor()
            }

            // One foreground colour drives guidance text, retry and ready screen text, borders,
            // feedback text and the result screen foreground and activity indicator.
            if (foregroundColor() != Color.TRANSPARENT) {
                customization.guidanceCustomization.foregroundColor = foregroundColor()
                customization.guidanceCustomization.retryScreenHeaderTextColor = foregroundColor()
                customization.guidanceCustomization.retryScreenSubtextTextColor = foregroundColor()
                customization.guidanceCustomization.readyScreenHeaderTextColor = foregroundColor()
                customization.guidanceCustomization.readyScreenSubtextTextColor = foregroundColor()
                customization.guidanceCustomization.retryScreenImageBorderColor = foregroundColor()
                customization.guidanceCustomization.buttonBorderColor = foregroundColor()
                customization.frameCustomization.borderColor = foregroundColor()
                customization.feedbackCustomization.textColor = foregroundColor()
                customization.resultScreenCustomization.foregroundColor = foregroundColor()
                customization.resultScreenCustomization.activityIndicatorColor = foregroundColor()
            }

            if (buttonBackgroundColor() != Color.TRANSPARENT) {
                customization.guidanceCustomization.buttonBackgroundNormalColor =
                    buttonBackgroundColor()
                customization.guidanceCustomization.buttonBackgroundHighlightColor =
                    buttonBackgroundColor()
                customization.guidanceCustomization.buttonBackgroundDisabledColor =
                    ColorUtils.setAlphaComponent(
                        buttonBackgroundColor(),
                        77
                    )
            }

            if (buttonTextColor() != Color.TRANSPARENT) {
                customization.guidanceCustomization.buttonTextDisabledColor = buttonTextColor()
                customization.guidanceCustomization.buttonTextHighlightColor = buttonTextColor()
                customization.guidanceCustomization.buttonTextNormalColor = buttonTextColor()
            }

            if (backgroundFeedbackColor() != Color.TRANSPARENT) {
                customization.feedbackCustomization.backgroundColors = backgroundFeedbackColor()
            }

            customization.cancelButtonCustomization.customImage = R.drawable.ic_close
            customization.overlayCustomization.showBrandingImage = showBranding(showBrandingImage)
        }

        return customization
    }

    // Branding is shown when the opener requested it or the caller asks for it
    private fun showBranding(bySettings: Boolean) = userClosedCamera || bySettings

    companion object {

        /**
         * Sets what is the same for all three variants and does not depend on the palette. It is
         * called once per object from init, before any builder runs, so later builder writes such
         * as showBrandingImage take precedence.
         */
        private fun applyCommonSettings(
            customization: FaceTecCustomization,
            @DrawableRes brandingImage: Int
        ): FaceTecCustomization {
            //Branding logo image
            customization.overlayCustomization.brandingImage = brandingImage

            //Branding Logo hiding by default
            customization.overlayCustomization.showBrandingImage = false

            //Hide progress bar on result screen
            customization.resultScreenCustomization.showUploadProgressBar = false

            //Fixed cancel button position
            customization.cancelButtonCustomization.setLocation(FaceTecCancelButtonCustomization.ButtonLocation.TOP_LEFT)

            //Hide vocal guidance at all
            customization.vocalGuidanceCustomization.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE

            // Frame border width is zeroed for every variant, while the builders still assign a
            // frame borderColor afterwards.
            customization.frameCustomization.borderWidth = 0

            return customization
        }
    }
}
