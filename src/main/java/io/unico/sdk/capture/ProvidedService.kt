package io.unico.sdk.capture

/** ProvidedServiceFactory's names for what CaptureModuleFactory17 builds the same way from the registered [ServiceDependency]. */
typealias ProvidedService = ServiceContract
typealias ProvidedServiceImpl = ServiceContractImpl
