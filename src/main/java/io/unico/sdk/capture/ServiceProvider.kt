package io.unico.sdk.capture

/** What ServiceProviderLambda gives the service locator (no caller shows its members). */
interface ServiceProvider
