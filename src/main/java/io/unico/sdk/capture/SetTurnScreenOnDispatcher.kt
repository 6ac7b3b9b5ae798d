/*
 * Broadcasts a turn-screen-on payload to each registered listener.
 */
package io.unico.sdk.capture

class SetTurnScreenOnDispatcher(
    private val proxy: ListenerRegistry
) : TurnScreenOnHandler {
    /**
     * Returns true once all listeners are notified. A null response returns null without
     * broadcasting.
     */
    override fun handle(response: Any?): Boolean? =
        (response as TurnScreenOnPayload?)?.let { turnScreenOn ->
            proxy.listeners().forEach {
                it.onEvent(
                    CaptureEvent.TURN_SCREEN_ON.key(),
                    turnScreenOn
                )
            }
            true
        }
}
