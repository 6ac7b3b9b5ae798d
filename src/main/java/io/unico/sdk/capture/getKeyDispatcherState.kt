package io.unico.sdk.capture

/** The failure a getAccessibilityLiveRegion ends in: its message and, where there is one, its cause. */
data class getKeyDispatcherState(val message: String, val cause: Throwable? = null)
