package io.unico.sdk.capture

/** One attribution tag of the list a capture reports to its listeners (AttributionTagListDispatcher). */
interface AttributionTag
