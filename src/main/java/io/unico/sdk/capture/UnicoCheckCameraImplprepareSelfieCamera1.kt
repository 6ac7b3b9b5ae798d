package io.unico.sdk.capture

import android.os.Bundle

/** Reads the document screen's [CameraTheme] from its extras, one colour an extra under its name. */
object UnicoCheckCameraImplprepareSelfieCamera1 {
    @JvmStatic
    fun fromBundle(extras: Bundle): CameraTheme = CameraTheme(
        extras.getInt("frameColor"),
        extras.getInt("backgroundBottomColor"),
        extras.getInt("statusTextColor"),
        extras.getInt("captureButtonColor"),
        extras.getInt("captureIconColor")
    )
}
