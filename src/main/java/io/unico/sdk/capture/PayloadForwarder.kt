package io.unico.sdk.capture

class PayloadForwarder(private val source: ListenerRegistry) : PayloadHandler {
    override fun handle(event: Any?): Boolean? {
        val payload = event as? EventPayload
            if (payload != null) {
                this.source.listeners().forEach {
                    it.onEvent(
                        EventType.PAYLOAD.key(),
                        payload
                    )
                }

                return true
            }

        return null
    }
}
