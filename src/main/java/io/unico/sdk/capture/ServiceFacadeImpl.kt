package io.unico.sdk.capture

/** The [ServiceFacade] over the registered [RegisteredService] (ServiceFacadeFactory). */
class ServiceFacadeImpl(private val service: RegisteredService) : ServiceFacade
