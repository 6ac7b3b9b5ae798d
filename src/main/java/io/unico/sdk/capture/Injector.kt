package io.unico.sdk.capture

/** The service locator under the name CaptureModule, SessionProvider and TransitionProvider call it by (get, dispatch). */
typealias Injector = ServiceLocator
