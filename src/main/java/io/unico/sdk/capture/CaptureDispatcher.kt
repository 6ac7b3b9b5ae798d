package io.unico.sdk.capture

/** What CaptureDispatcherFactory builds from the registered [DispatcherDependency]; CaptureSessionSetup registers it under PreImeKey. */
class CaptureDispatcher(dependency: DispatcherDependency)
