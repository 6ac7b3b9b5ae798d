package io.unico.sdk.capture

/** Gives the capture's resources; the capture's view model is built on it (CaptureViewModelFactory). */
interface CaptureResourceProvider
