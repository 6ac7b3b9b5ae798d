/*
 * Sends a non-null path string to every bus listener under the URI-value key and returns true;
 * null returns null without notifying.
 */
package io.unico.sdk.capture

class UriStringDispatcher(private val bus: CameraEventBus) : UriEventHandler {

    override fun invoke(path: String?): Boolean? = path?.let { data ->
        bus.listeners().forEach { listener ->
            listener.onEvent(
                key = EventKeys.URI_VALUE.key(),
                value = data
            )
        }
        true
    }
}
