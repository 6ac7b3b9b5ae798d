package io.unico.sdk.capture

/** What CaptureModuleFactory17 builds from the registered [ServiceDependency]. */
interface ServiceContract
