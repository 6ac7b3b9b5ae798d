package io.unico.sdk.capture

/** The capture's parts behind one face; CaptureEntryModule (which nothing loads) registers it (StringDecryptorLambda builds it). */
class CaptureFacade(
    private val coordinator: CaptureCoordinator,
    private val processor: CaptureProcessor,
    private val repository: CaptureRepository,
    private val handler: CaptureHandler,
    private val configurator: CaptureConfigurator,
    private val observer: CaptureObserver
)
