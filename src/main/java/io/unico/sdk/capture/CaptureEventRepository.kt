package io.unico.sdk.capture

/** The selfie session's event repository (SelfieSessionFactory). */
interface CaptureEventRepository
