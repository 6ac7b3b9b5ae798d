package io.unico.sdk.capture

/** The [CaptureDependency] registered in the service locator under its own class. */
class CaptureDependencyImpl : CaptureDependency
