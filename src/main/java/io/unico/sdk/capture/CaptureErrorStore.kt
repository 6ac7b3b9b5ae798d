package io.unico.sdk.capture

/** The errors kept from before CaptureCrashHandler was installed, handed to its listeners on install. */
interface CaptureErrorStore {
    fun pendingErrors(): List<CaptureError>
}
