package io.unico.sdk.capture

/** The [CaptureListener] the service locator holds for ListenerFactory: CameraListener2, the one class that implements it. */
typealias DefaultCaptureListener = CameraListener2
