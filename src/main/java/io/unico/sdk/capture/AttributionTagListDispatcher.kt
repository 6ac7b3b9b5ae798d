/*
 * Broadcasts a list of attribution tags to each registered listener.
 */
package io.unico.sdk.capture

class AttributionTagListDispatcher(
    private val proxy: ListenerRegistry
) : AttributionTagsHandler {
    /**
     * Only the List type is checked at runtime, not its elements. A null response yields null with
     * no broadcast.
     */
    override fun handle(response: Any?): Boolean? =
        (response as List<AttributionTag>?)?.let { attributionTags ->
            proxy.listeners().forEach {
                it.onEvent(
                    CaptureEvent.ATTRIBUTION_TAGS.key(),
                    attributionTags
                )
            }
            true
        }
}
