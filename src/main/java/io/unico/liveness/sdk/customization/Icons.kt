/*
 * Groups one Icon per named cue, each defaulting to an animated raw resource, so a caller can
 * replace any subset through named arguments or copy while the rest keep their defaults.
 */
package io.unico.liveness.sdk.customization

import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.customization.Icon.AnimatedIcon

/**
 * Only arrowDown, arrowLeft and arrowRight pass an Orientation; every other default, arrowUp
 * included, uses AnimatedIcon's single-argument form, so a replacement arrow must supply its own
 * orientation if one is needed.
 */
data class Icons(
    val accessories: Icon = AnimatedIcon(R.raw.accessories),
    val arrowDown: Icon = AnimatedIcon(R.raw.arrow_down, Orientation.BOTTOM),
    val arrowLeft: Icon = AnimatedIcon(R.raw.arrow_left, Orientation.LEFT),
    val arrowRight: Icon = AnimatedIcon(R.raw.arrow_right, Orientation.RIGHT),
    val arrowUp: Icon = AnimatedIcon(R.raw.arrow_up),
    val closeEye: Icon = AnimatedIcon(R.raw.close_eye),
    val fadeDown: Icon = AnimatedIcon(R.raw.fade_down),
    val fadeLeft: Icon = AnimatedIcon(R.raw.fade_left),
    val fadeRight: Icon = AnimatedIcon(R.raw.fade_right),
    val fadeUp: Icon = AnimatedIcon(R.raw.fade_up),
    val fromSmile: Icon = AnimatedIcon(R.raw.from_smile),
    val lightOff: Icon = AnimatedIcon(R.raw.light_off),
    val lightOn: Icon = AnimatedIcon(R.raw.light_on),
    val openEye: Icon = AnimatedIcon(R.raw.open_eye),
    val openEyeWide: Icon = AnimatedIcon(R.raw.open_eye_wide),
    val toSmile: Icon = AnimatedIcon(R.raw.to_smile),
    val zoomIn: Icon = AnimatedIcon(R.raw.zoom_in),
    val zoomOut: Icon = AnimatedIcon(R.raw.zoom_out),
)
