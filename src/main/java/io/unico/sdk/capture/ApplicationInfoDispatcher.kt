/*
 * Broadcasts an application-info payload to each registered listener.
 */
package io.unico.sdk.capture

class ApplicationInfoDispatcher(
    private val proxy: ListenerRegistry
) : ApplicationInfoHandler {
    /**
     * A null response returns null and notifies nobody. A non-null response of another type throws
     * ClassCastException.
     */
    override fun handle(response: Any?): Boolean? =
        (response as ApplicationInfoPayload?)?.let { applicationInfo ->
            proxy.listeners().forEach {
                it.onEvent(
                    CaptureEvent.APPLICATION_INFO.key(),
                    applicationInfo
                )
            }
            true
        }
}
