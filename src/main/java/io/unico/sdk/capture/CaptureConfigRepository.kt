package io.unico.sdk.capture

/** The selfie session's configuration repository (SelfieSessionFactory). */
interface CaptureConfigRepository
