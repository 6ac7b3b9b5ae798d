package io.unico.sdk.capture

/** Sends on an SDK error CaptureCrashHandler caught, when error reporting is on. */
interface CaptureErrorReporter {
    fun report(error: CaptureCrashError)
}
