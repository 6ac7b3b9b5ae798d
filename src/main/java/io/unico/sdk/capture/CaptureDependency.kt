package io.unico.sdk.capture

/** The capture's dependencies as the service locator hands them to the capture's modules and services. */
interface CaptureDependency
