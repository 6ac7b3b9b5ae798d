package io.unico.sdk.capture

/** The capture's data source over its [CaptureClient] and [CaptureSettings]; CameraMenuFactory builds it for CaptureModule. */
internal class DefaultCaptureDataSource(
    private val client: CaptureClient,
    private val settings: CaptureSettings
) : CaptureDataSource
