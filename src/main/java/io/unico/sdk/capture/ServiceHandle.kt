package io.unico.sdk.capture

/** The service ServiceFactoryLambda builds. */
interface ServiceHandle
