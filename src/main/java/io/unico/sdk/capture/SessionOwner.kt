package io.unico.sdk.capture

/** What CaptureSessionBinder binds the capture's session to. */
interface SessionOwner
