package io.unico.sdk.capture

class PayloadForwarder(private val source: ListenerRegistry) : PayloadHandler {
    override fun handle(event: Any?): Boolean? {
        val source = event as EventPayload?
            if (source != null) {
                this.source.listeners().forEach {
                    it.onEvent(
                        EventType.PAYLOAD.key(),
                        source
                    )
                }

                return true
            }

        return null
    }
}
