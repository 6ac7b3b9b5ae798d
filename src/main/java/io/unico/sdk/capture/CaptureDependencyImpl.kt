package io.unico.sdk.capture

/** The [CaptureDependency] looked up in the service locator under its own class. */
class CaptureDependencyImpl : CaptureDependency
