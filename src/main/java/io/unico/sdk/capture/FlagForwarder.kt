/*
 * Passes a Boolean event to each listener in the source registry under the FLAG key; returns true
 * once forwarded, null for null or non-Boolean input.
 */
package io.unico.sdk.capture

class FlagForwarder(private val source: ListenerRegistry) : FlagHandler {
    override fun handle(event: Any?): Boolean? {
        val flag = event as? Boolean
            if (flag != null) {
                this.source.listeners().forEach {
                    it.onEvent(
                        EventType.FLAG.key(),
                        flag
                    )
                }

                return true
            }

        return null
    }
}
