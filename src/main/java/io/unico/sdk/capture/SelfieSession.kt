package io.unico.sdk.capture

/** A selfie session over its [SelfieInteractor], registered by SelfieModule and built by SelfieSessionFactory. */
class SelfieSession(private val interactor: SelfieInteractor)
