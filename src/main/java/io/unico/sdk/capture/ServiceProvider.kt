package io.unico.sdk.capture

/** What ServiceProviderLambda builds over the located CaptureService (nothing registers it; no caller shows its members). */
interface ServiceProvider
