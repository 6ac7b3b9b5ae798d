package io.unico.sdk.capture

/** A set of registrations that [ServiceLocator.inject] runs: the first commit's [CaptureInjector] (inject()). */
typealias InjectionModule = CaptureInjector
