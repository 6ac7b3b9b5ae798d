package io.unico.sdk.capture

/** The [CaptureComponent] built on the registered [CaptureProvider] (ReflectiveServiceLookup). */
class CaptureProviderAdapter(provider: CaptureProvider) : CaptureComponent
