/*
 * Reports a ListenerSource's enabled flag through the FocusableSource interface.
 */
package io.unico.sdk.capture

class ScrollChangeAdapter(
    private val listeners: ListenerSource
) : FocusableSource {
    override fun isEnabled(): Boolean =
        listeners.isEnabled()
}
