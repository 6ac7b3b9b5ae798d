package io.unico.sdk.capture

/** The service locator under the name CaptureTransitionModule (dispatch), SessionProvider and TransitionProvider (get) call it by. */
typealias Injector = ServiceLocator
