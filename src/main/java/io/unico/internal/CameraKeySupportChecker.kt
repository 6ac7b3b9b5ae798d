package io.unico.internal

import android.hardware.camera2.CameraCharacteristics

/**
 * Queries a camera for a set of sensor characteristic keys.
 */
object CameraKeySupportChecker {

    /**
     * Queries the given [CameraCharacteristics] for each sensor key until one has no value.
     *
     * @param cameraCharacteristics [CameraCharacteristics] instance to query.
     */
    @JvmStatic
    fun checkSupportedKeys(cameraCharacteristics: CameraCharacteristics) {
        // initialize key list
        val results = listOf(
            CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN,
            CameraCharacteristics.SENSOR_COLOR_TRANSFORM1,
            CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE,
            CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION,
            CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE,
            CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL,
            CameraCharacteristics.SENSOR_MAX_ANALOG_SENSITIVITY,
            CameraCharacteristics.SENSOR_ORIENTATION
        )

        // stops at the first key without a value; the result is not used
        results.any { cameraCharacteristics.get(it) == null }
    }
}
