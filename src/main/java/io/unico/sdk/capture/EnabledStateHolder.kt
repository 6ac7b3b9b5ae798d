package io.unico.sdk.capture

/** Holds whether something is enabled; EnabledStateUpdater sets it. */
interface EnabledStateHolder {
    fun setEnabled(enabled: Boolean)
}
