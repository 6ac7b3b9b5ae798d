package io.unico.sdk.capture

/** The enabled state of the capture view, registered with the service locator (EnabledStateLambda). */
class EnabledState(private val context: android.content.Context)
