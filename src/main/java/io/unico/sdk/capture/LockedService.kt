package io.unico.sdk.capture

/** The service a ServiceWrapper wraps; looked up in the ServiceLocator (ServiceResultProvider). */
interface LockedService
