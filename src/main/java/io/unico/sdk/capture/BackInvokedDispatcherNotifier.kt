/*
 * Broadcasts a back-invoked payload to each registered listener.
 */
package io.unico.sdk.capture

class BackInvokedDispatcherNotifier(
    private val proxy: ListenerRegistry
) : BackInvokedHandler {
    /**
     * Returns true after notifying the listeners, or null for a null response.
     */
    override fun handle(response: Any?): Boolean? =
        (response as BackInvokedPayload?)?.let { payload ->
            proxy.listeners().forEach {
                it.onEvent(
                    CaptureEvent.BACK_INVOKED.key(),
                    payload
                )
            }
            true
        }
}
