/*
 * Forwards a non-null event list to every bus listener under the event-list key and returns true;
 * a null list returns null and notifies no one.
 */
package io.unico.sdk.capture

class ListEventDispatcher(private val bus: CameraEventBus) : ListEventHandler {

    override fun invoke(list: List<CameraEvent>?): Boolean? =
        list?.let { data ->
            bus.listeners().forEach { listener ->
                listener.onEvent(
                    key = EventKeys.EVENT_LIST.key(),
                    value = data
                )
            }
            // Returned even when the bus has no listeners.
            true
        }
}
