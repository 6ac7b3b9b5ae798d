package io.unico.sdk.capture

/** The capture's view model over its use case, event handler, mapper and resources (CaptureViewModelFactory builds it). */
class CaptureViewModel(
    useCase: CaptureUseCase,
    eventHandler: CaptureEventHandler,
    mapper: CaptureMapper,
    resources: CaptureResourceProvider
)
