package io.unico.sdk.capture

/** The [CaptureProvider] DefaultCaptureProviderFactory builds from what the service locator holds and the device id it is given. */
class DefaultCaptureProvider(
    clientId: ClientIdProvider,
    deviceId: String,
    startTime: StartTimeProvider,
    attemptHistory: AttemptHistory,
    retryPolicy: RetryPolicy,
) : CaptureProvider() {
    companion object
}
