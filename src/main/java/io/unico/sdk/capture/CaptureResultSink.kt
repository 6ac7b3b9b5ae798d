package io.unico.sdk.capture

/** Takes the result batches [CaptureResultConverter] hands on. */
interface CaptureResultSink {
    fun submit(batch: CaptureResultBatch)
}
