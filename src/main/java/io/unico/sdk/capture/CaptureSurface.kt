package io.unico.sdk.capture

/** A surface of the capture whose error text [CaptureErrorResolver] resolves and whose label SurfaceLabel gives. */
interface CaptureSurface
