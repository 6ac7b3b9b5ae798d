package io.unico.sdk.capture

/**
 * The enabled state of the capture view, looked up in the service locator (EnabledStateLambda):
 * EnabledStateUpdater sets it through EnabledStateHolder and FocusChangeAdapter reads it. A view is
 * enabled until it is set otherwise.
 */
class EnabledState(context: android.content.Context) : EnabledStateHolder {
    private var enabled = true

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean = enabled
}
