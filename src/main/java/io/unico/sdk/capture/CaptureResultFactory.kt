package io.unico.sdk.capture

/** Builds the capture's [CaptureResult] from a request, if any (CaptureServices.createResult). */
interface CaptureResultFactory {
    fun create(request: CaptureRequest?): CaptureResult
}
