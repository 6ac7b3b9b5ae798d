package io.unico.sdk.capture

/** The capture's configuration: its service, repository, data source and event logger (StringDecryptLambda builds it). */
class CaptureConfiguration(
    service: CaptureService,
    repository: CaptureRepository,
    dataSource: CaptureDataSource,
    logger: CaptureEventLogger,
)
