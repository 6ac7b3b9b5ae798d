package io.unico.sdk.capture

/** The [CaptureProvider] registered in the service locator under its own class. */
class CaptureProviderImpl : CaptureProvider()
