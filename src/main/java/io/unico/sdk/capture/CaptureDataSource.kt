package io.unico.sdk.capture

/** Where the capture's data comes from; CaptureModule registers it (CameraMenuFactory builds a DefaultCaptureDataSource). */
interface CaptureDataSource
