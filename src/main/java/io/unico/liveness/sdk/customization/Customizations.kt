package io.unico.liveness.sdk.customization

import io.unico.liveness.sdk.R

/** Toolbar of the liveness screens: the close button's colour, the toolbar's background alpha and its title. */
data class ToolbarCustomization(
    var closeButtonColor: Color? = null,
    var backgroundAlpha: Int = 100,
    var titleText: String? = null
)

/** The hint text at the center of the screen. */
data class CenterHintCustomization(
    var textColor: Color = Color.ColorRes(R.color.text_color),
    var backgroundColor: Color = Color.ColorRes(R.color.center_hint_background_color),
    var verticalPosition: Int = 38,
    var backgroundOpacity: Int = 100,
    var textAlpha: Int = 100
)

/** The gradient that points the user to a side of the frame. */
data class HintAnimation(
    var hintGradientColor: Color = Color.ColorRes(R.color.gradient_primary_color),
    var hintGradientOpacity: Int = 100
)

/** The frame the face must fit in. */
data class FaceFrameCustomization(
    var geometryType: GeometryType = GeometryType.Oval,
    var strokeFaceAlignedColor: Color = Color.ColorRes(R.color.green),
    var strokeFaceNotAlignedColor: Color = Color.ColorRes(R.color.oval_stroke_color),
    var strokeWidth: Float = 4f,
    var strokeAlpha: Int = 100,
    var strokePadding: Int = 0,
    var verticalPosition: Int = 50
)

/** The area outside the face frame. */
data class BackgroundCustomization(
    var backgroundColor: Color = Color.ColorRes(R.color.outside_background_color),
    var backgroundAlpha: Int = 100
)

/** The host's logo on the liveness screens: nothing sets one, and no field of it is read. */
class LogoCustomization
