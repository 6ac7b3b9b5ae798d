package io.unico.sdk.capture

/** The [CaptureHelper] that HelperProvider builds for the service locator. */
class DefaultCaptureHelper : CaptureHelper
