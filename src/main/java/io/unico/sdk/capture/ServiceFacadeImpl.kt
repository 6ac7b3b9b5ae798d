package io.unico.sdk.capture

/** The [ServiceFacade] over the registered [RegisteredService] (ShowContextMenuAction). */
class ServiceFacadeImpl(private val service: RegisteredService) : ServiceFacade
