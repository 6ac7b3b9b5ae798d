package io.unico.sdk.capture

/** The extras a [CaptureTextOptions] carries. */
class CaptureExtras
