package io.unico.sdk.capture

/** Tells whether the camera, its attribution source and the application make a valid environment. */
interface EnvironmentValidator {
    fun isValid(cameraId: String, attributionSource: AttributionData, applicationInfo: ApplicationData): Boolean
}
