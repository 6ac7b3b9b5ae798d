/*
 * Forwards a non-null BroadcastEvent to every listener from the registry, paired with
 * BroadcastSource.shared.current(), returning true; null input yields null.
 */
package io.unico.sdk.capture

class LooperBroadcaster(private val source: ListenerRegistry) : BroadcastHandler {

    private fun broadcast(req: BroadcastEvent?): Boolean? {
        return if (req != null) {
            source.listeners().forEach { it.onEvent(BroadcastSource.shared.current(), req) }
            true
        } else null
    }

    override fun handle(p1: Any?): Any? = broadcast(req = p1 as BroadcastEvent?)
}
