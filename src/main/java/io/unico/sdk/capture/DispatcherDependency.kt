package io.unico.sdk.capture

/** The dependency a [CaptureDispatcher] is built with, as the service locator holds it (CaptureDispatcherFactory resolves it). */
interface DispatcherDependency
