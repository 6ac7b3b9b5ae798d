package io.unico.internal

import android.view.Surface

/** Whether a camera's frames stand crosswise to the display. */
internal object Orientations {
    /** True when the sensor turned by [sensorOrientation] degrees and the display turned by [displayRotation] are a quarter turn apart. */
    fun isSwapped(sensorOrientation: Int, displayRotation: Int): Boolean = when (displayRotation) {
        Surface.ROTATION_0, Surface.ROTATION_180 -> sensorOrientation == 90 || sensorOrientation == 270
        Surface.ROTATION_90, Surface.ROTATION_270 -> sensorOrientation == 0 || sensorOrientation == 180
        else -> false
    }
}
