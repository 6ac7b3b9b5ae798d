package io.unico.sdk.capture

/**
 * A session fetched for a URL, as CachedSessionUrlLoader loads it and the [SessionStore] keeps it:
 * the camera settings, the action settings and the theme it carries.
 */
interface SessionURL {
    fun cameraSettings(): CameraSettings

    fun actionSettings(): ActionSettings

    fun theme(): SessionTheme
}
