package io.unico.sdk.capture

/**
 * An SDK error CaptureCrashHandler caught (its CaptureError(throwable, details), a form of its own):
 * handed to the error listeners as a [CaptureError] with the details' message as description.
 */
class CaptureCrashError(val throwable: Throwable, val details: CaptureErrorDetails) : CaptureError(details.message)
