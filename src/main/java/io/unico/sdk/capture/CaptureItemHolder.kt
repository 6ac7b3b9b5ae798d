package io.unico.sdk.capture

/** Keeps the current [CaptureItem]: the first commit's [CaptureHolder] (get, set, clear), whose held state is the item. */
typealias CaptureItemHolder = CaptureHolder
