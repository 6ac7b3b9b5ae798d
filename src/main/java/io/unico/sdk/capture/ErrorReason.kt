package io.unico.sdk.capture

/** Why a capture failed, as CaptureCallback.onError gets it. */
interface ErrorReason
