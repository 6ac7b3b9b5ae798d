package io.unico.sdk.capture

/** An item a [CaptureErrorRecord] belongs to or carries. */
class RecordItem
