package io.unico.sdk.capture

/** The [ServiceResult] over the registered [LockedService] (ServiceResultProvider). */
class ServiceWrapper(private val service: LockedService) : ServiceResult
