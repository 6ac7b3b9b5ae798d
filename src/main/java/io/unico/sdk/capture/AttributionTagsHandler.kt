package io.unico.sdk.capture

/** The handler AttributionTagListDispatcher is: hands the attribution tags to the listeners. */
typealias AttributionTagsHandler = EventHandler
