package io.unico.sdk.capture

/** The selfie session's session repository (SelfieSessionFactory). */
interface CaptureSessionRepository
