package io.unico.sdk.capture

/** A module that registers its providers when injected, under the name CaptureEnvironmentInjector gives it. */
typealias Injectable = InjectionModule
