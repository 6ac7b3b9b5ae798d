package io.unico.sdk.capture

/** A capture's configuration as the starters and options take it ([CaptureOptions] and [CaptureTextOptions] are ones). */
interface CaptureConfig
