/*
 * Holds the collaborators shared by all handlers and builds a
 * UnicoCheckLoaderloadSdkInjectionsHandler from them together with the values that belong to one
 * capture.
 */
package io.unico.sdk.capture

class UnicoCheckLoaderloadSdkInjectionsFactory(
    private val appConfiguration: AppConfiguration,
    private val sdkPathProvider: UnicoCheckLoaderloadSdkInjectionsPathProvider,
    private val trailsConfigurationFactory: UnicoCheckLoaderloadSdkInjectionsTrailsConfiguration,
    private val instantiator: Instantiator,
    private val hideDocumentDetector: UnicoCheckLoaderloadSdkInjectionsPayloadBuilder,
) {
    /**
     * Each call returns a new handler and the factory keeps nothing between calls, so two handlers
     * share only the injected collaborators.
     */
    fun factory(
        product: String,
        listener: CaptureListener?,
        trailsConfig: String?,
        cpfNumber: Any,
        cameraLifecycle: ErrorCallback,
    ) = UnicoCheckLoaderloadSdkInjectionsHandler(
        appConfiguration,
        sdkPathProvider,
        trailsConfigurationFactory,
        instantiator,
        product,
        listener,
        trailsConfig,
        cpfNumber,
        cameraLifecycle,
        hideDocumentDetector
    )
}
