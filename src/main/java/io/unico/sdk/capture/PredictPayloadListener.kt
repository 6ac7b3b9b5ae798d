package io.unico.sdk.capture

/** Receives the host's verdict on a face scan sent for prediction. */
interface PredictPayloadListener {
    fun onPayload(result: PredictPayloadResult)
}
