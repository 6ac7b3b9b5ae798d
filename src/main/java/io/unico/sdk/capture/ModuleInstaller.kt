package io.unico.sdk.capture

/** CaptureTransitionModule's name for a set of registrations (create(context)): the same thing as [InjectionModule]. */
typealias ModuleInstaller = InjectionModule
