package io.unico.sdk.capture

/**
 * A single top-level ServiceModule, created once with no constructor arguments.
 */
val LoaderModule = ServiceModule()
