package io.unico.sdk.capture

/** A batch of capture results that [CaptureResultConverter] passes to its [CaptureResultSink]. */
class CaptureResultBatch
