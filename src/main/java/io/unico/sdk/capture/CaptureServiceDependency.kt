package io.unico.sdk.capture

/** What the capture service is built on (ContentListenerFactory builds a DefaultCaptureService on it). */
interface CaptureServiceDependency : CaptureDependency
