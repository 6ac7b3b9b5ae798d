package io.unico.sdk.capture

/** The [CaptureComponent] built on the registered [CaptureProvider] (CaptureProviderAdapterFactory). */
class CaptureProviderAdapter(provider: CaptureProvider) : CaptureComponent
