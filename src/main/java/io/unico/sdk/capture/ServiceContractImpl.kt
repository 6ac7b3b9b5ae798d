package io.unico.sdk.capture

/** The [ServiceContract] over the [ServiceDependency] it was built with. */
class ServiceContractImpl(private val dependency: ServiceDependency) : ServiceContract
