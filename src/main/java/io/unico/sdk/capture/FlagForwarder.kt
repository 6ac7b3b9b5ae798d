package io.unico.sdk.capture

class FlagForwarder(private val source: ListenerRegistry) : FlagHandler {
    override fun handle(event: Any?): Boolean? {
        val cameraError = event as Boolean?
            if (cameraError != null) {
                this.source.listeners().forEach {
                    it.onEvent(
                        EventType.FLAG.key(),
                        cameraError
                    )
                }

                return true
            }

        return null
    }
}
