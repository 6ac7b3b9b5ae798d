package io.unico.sdk.capture

/** The details a [CaptureOption] carries. */
class Details
