/*
 * Exposes a boolean setting by passing every read and write straight through to the injected
 * BooleanStore, keeping no copy of its own.
 */
package io.unico.sdk.capture

class PictureInPictureDelegate(
        private val store: BooleanStore
) : BooleanSetting {

    override fun isEnabled() = store.read()

    override fun setEnabled(enabled: Boolean) =
            store.write(enabled)
}
