package io.unico.sdk.capture

/** The [CaptureListener] the service locator holds for ListenerFactory: ControllerCaptureListener, the one class that implements it. */
typealias DefaultCaptureListener = ControllerCaptureListener
