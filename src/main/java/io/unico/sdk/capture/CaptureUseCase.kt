package io.unico.sdk.capture

/**
 * The capture's use case over its [CaptureRepository]; CaptureModule registers it (CaptureUseCaseFactory).
 * CaptureServiceUseCaseFactory builds one over the [CaptureService] instead.
 */
class CaptureUseCase private constructor(
    repository: CaptureRepository?,
    service: CaptureService?
) {
    constructor(repository: CaptureRepository) : this(repository, null)

    constructor(service: CaptureService) : this(null, service)
}
