package io.unico.sdk.capture

/** The capture's parts behind one face; CaptureEntryModule (which nothing loads) registers it (CaptureFacadeFactory builds it). */
class CaptureFacade(
    coordinator: CaptureCoordinator,
    processor: CaptureProcessor,
    repository: CaptureRepository,
    handler: CaptureHandler,
    configurator: CaptureConfigurator,
    observer: CaptureObserver
)
