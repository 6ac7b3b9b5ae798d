package io.unico.sdk.capture

/**
 * The capture screen, which [CaptureScreenSupplier] builds on the registered [CaptureScreenDependency]:
 * the first commit's [ClosedSessionProvider], whose one member onSystemClosedCameraTimeoutSession it implements.
 */
typealias CaptureScreen = ClosedSessionProvider
