package io.unico.sdk.capture

/** The capture's data source over its [CaptureClient] and [CaptureSettings]; CaptureDataSourceFactory builds it for CaptureModule. */
internal class DefaultCaptureDataSource(
    client: CaptureClient,
    settings: CaptureSettings
) : CaptureDataSource
