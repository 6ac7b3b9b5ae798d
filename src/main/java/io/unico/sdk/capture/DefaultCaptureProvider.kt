package io.unico.sdk.capture

/** The [CaptureProvider] ProviderFactory5 builds from what the service locator holds and the device id it is given. */
class DefaultCaptureProvider(
    private val clientId: ClientIdProvider,
    private val deviceId: String,
    private val startTime: StartTimeProvider,
    private val attemptHistory: AttemptHistory,
    private val retryPolicy: RetryPolicy,
) : CaptureProvider() {
    companion object
}
