package io.unico.sdk.capture

/** Where the capture's data comes from; CaptureModule registers it (CaptureDataSourceFactory builds a DefaultCaptureDataSource). */
interface CaptureDataSource
