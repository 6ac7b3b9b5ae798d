package io.unico.sdk.capture

/** The service looked up in the ServiceLocator that the service facade and repository are built over (ServiceFacadeFactory, UnicoCheckLoaderloadSdkInjections19). */
interface RegisteredService
