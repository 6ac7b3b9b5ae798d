package io.unico.sdk.capture

/** The application info a CompositeEnvironmentValidator checks. */
interface ApplicationData
