package io.unico.sdk.capture

/** The capture's configuration: its service, repository, data source and event logger (StringDecryptLambda builds it). */
class CaptureConfiguration(
    private val service: CaptureService,
    private val repository: CaptureRepository,
    private val dataSource: CaptureDataSource,
    private val logger: CaptureEventLogger,
)
