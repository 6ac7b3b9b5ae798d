package io.unico.sdk.capture

/** The selfie session's image repository (SelfieSessionFactory). */
interface CaptureImageRepository
