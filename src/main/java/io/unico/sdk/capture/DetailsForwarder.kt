package io.unico.sdk.capture

class DetailsForwarder(private val peek: ListenerRegistry) : DetailsHandler {
    override fun handle(event: Any?): Boolean? {
        val enqueue = event as EventDetails?
            if (enqueue != null) {
                this.peek.listeners().forEach {
                    it.onEvent(
                        EventType.DETAILS.key(),
                        enqueue
                    )
                }

                return true
            }

        return null
    }
}
