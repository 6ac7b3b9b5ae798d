package io.unico.sdk.capture

/** The capture's view model over its use case, event handler, mapper and resources (MenuItemSelectedFactory builds it). */
class CaptureViewModel(
    private val useCase: CaptureUseCase,
    private val eventHandler: CaptureEventHandler,
    private val mapper: CaptureMapper,
    private val resources: CaptureResourceProvider
)
