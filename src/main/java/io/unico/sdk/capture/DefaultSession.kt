package io.unico.sdk.capture

/** The capture's session: its pending transition and its referrer (SessionProvider builds it for the Injector). */
class DefaultSession(
    transition: PendingTransition,
    referrer: CaptureComponents.Referrer,
) : CaptureComponents.Session
