package io.unico.sdk.capture

/** One of the parts a ContentCaptureHolder is built with (no member of it is called in the tree). */
interface InsetsProgressDispatcher
