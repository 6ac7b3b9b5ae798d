package io.unico.sdk.capture

/** The dependency the service factories (CaptureModuleFactory17, ProvidedServiceFactory) look up in the ServiceLocator and wrap. */
interface ServiceDependency
