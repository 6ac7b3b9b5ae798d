/*
 * Sends a non-null string to every bus listener under the string-value key and returns true; null
 * input returns null with no notifications.
 */
package io.unico.sdk.capture

class StringEventDispatcher(private val bus: CameraEventBus) : StringEventHandler {
    override fun invoke(str: String?): Boolean? = str?.let { data ->
        bus.listeners().forEach { listener ->
            listener.onEvent(
                key = EventKeys.STRING_VALUE.key(),
                value = data
            )
        }
        true
    }
}
