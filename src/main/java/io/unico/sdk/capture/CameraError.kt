package io.unico.sdk.capture

/** The selfie camera's own errors, handed to the host as ErrorBio(code, description). */
enum class CameraError(val code: Int, val description: String) {
    CAMERA_START_ERROR(73100, "the camera could not be started"),
    CAPTURE_ERROR(73101, "the picture could not be taken")
}
