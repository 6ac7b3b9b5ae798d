package io.unico.sdk.capture

/** A module of registrations under the name the security SDK gives it. */
typealias ModuleDefinition = ServiceModule
