package io.unico.sdk.capture

/** An item a CaptureErrorRecord is about. */
interface RecordItem
