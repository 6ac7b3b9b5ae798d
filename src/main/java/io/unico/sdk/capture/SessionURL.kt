package io.unico.sdk.capture

/**
 * A session fetched for a URL, as CachedSessionUrlLoader loads it and the [SessionStore] keeps it:
 * the action settings and the theme it carries (its camera settings wait on CameraSettings, not written).
 */
interface SessionURL {
    fun actionSettings(): ActionSettings

    fun theme(): SessionTheme
}
