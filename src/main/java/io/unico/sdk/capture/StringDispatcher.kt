/*
 * Broadcasts a plain string message to each registered listener.
 */
package io.unico.sdk.capture

class StringDispatcher(
    private val proxy: ListenerRegistry
) : EventHandler {
    /**
     * Non-string responses throw ClassCastException and null returns null. true means the
     * listeners were called.
     */
    override fun handle(response: Any?): Boolean? =
        (response as String?)?.let { message ->
            proxy.listeners().forEach {
                it.onEvent(
                    CaptureEvent.MESSAGE.key(),
                    message
                )
            }
            true
        }
}
