/*
 * Exposes an EnabledState as an EnabledCheck by forwarding isEnabled unchanged.
 */
package io.unico.sdk.capture

class FocusChangeAdapter(
    private val source: EnabledState,
) : EnabledCheck {

    override fun isEnabled(): Boolean = source.isEnabled()
}
