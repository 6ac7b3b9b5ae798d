/*
 * Forwards an EventDetails event to every listener in the registry under the DETAILS key; returns
 * true once forwarded, null for null or other types.
 */
package io.unico.sdk.capture

class DetailsForwarder(private val registry: ListenerRegistry) : DetailsHandler {
    override fun handle(event: Any?): Boolean? {
        val details = event as? EventDetails
            if (details != null) {
                this.registry.listeners().forEach {
                    it.onEvent(
                        EventType.DETAILS.key(),
                        details
                    )
                }

                return true
            }

        return null
    }
}
