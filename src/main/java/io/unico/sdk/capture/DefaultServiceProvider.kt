package io.unico.sdk.capture

/** The [ServiceProvider] ServiceProviderLambda builds over the [CaptureService] the locator holds. */
class DefaultServiceProvider(service: CaptureService) : ServiceProvider
