package io.unico.sdk.capture

/** What [CaptureResolver.isActive] is asked about. */
interface SearchQuery
