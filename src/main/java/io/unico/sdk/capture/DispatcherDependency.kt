package io.unico.sdk.capture

/** The dependency a [CaptureDispatcher] is built with, as the service locator holds it (PreImeLambda resolves it). */
interface DispatcherDependency
