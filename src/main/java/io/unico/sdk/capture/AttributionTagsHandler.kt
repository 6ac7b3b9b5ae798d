package io.unico.sdk.capture

/** Takes the attribution tags for the listeners ([AttributionTagListDispatcher]). */
typealias AttributionTagsHandler = EventHandler

/** One attribution tag of the list a capture hands its listeners under [CaptureEvent.ATTRIBUTION_TAGS]. */
interface AttributionTag
