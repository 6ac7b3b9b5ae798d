package io.unico.sdk.capture

/** The target a TargetHolder holds. */
interface CaptureTarget
