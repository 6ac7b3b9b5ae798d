package io.unico.sdk.capture

/** CaptureModule's name for a set of registrations (createRegistration): the same thing as [InjectionModule]. */
typealias ContainerModule = InjectionModule
