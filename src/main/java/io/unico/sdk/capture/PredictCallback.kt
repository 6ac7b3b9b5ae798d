package io.unico.sdk.capture

/** Receives the host's verdict on a captured liveness attempt. */
interface PredictCallback {
    fun onResult(status: PredictResult)
}
