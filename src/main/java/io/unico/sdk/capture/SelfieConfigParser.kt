package io.unico.sdk.capture

import android.os.Bundle

/** Reads the selfie screen's [SelfieCameraConfig] from its extras, one colour an extra under its name. */
object SelfieConfigParser {
    @JvmStatic
    fun fromBundle(extras: Bundle): SelfieCameraConfig = SelfieCameraConfig(
        extras.getInt("maskColor"),
        extras.getInt("statusBackgroundColor"),
        extras.getInt("statusTextColor"),
        extras.getInt("defaultBorderColor"),
        extras.getInt("successBorderColor"),
        extras.getInt("errorBorderColor"),
        extras.getInt("buttonBackgroundColor"),
        extras.getInt("buttonIconColor")
    )
}
