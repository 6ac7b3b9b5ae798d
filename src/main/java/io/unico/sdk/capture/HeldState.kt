package io.unico.sdk.capture

/** The state a CaptureHolder holds: the current [CaptureItem]. */
typealias HeldState = CaptureItem
