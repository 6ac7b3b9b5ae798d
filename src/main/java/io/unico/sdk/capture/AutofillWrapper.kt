package io.unico.sdk.capture

/** What AutofillProviderLambda builds on the [DeviceProfiler] the service locator holds. */
class AutofillWrapper(provider: DeviceProfiler)
