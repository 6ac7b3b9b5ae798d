package io.unico.sdk.capture

/** The [CaptureProvider] looked up in the service locator under its own class. */
class CaptureProviderImpl : CaptureProvider()
