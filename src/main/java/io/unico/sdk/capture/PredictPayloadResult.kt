package io.unico.sdk.capture

/**
 * The host's verdict on a face scan: [isValid] ends the flow, otherwise it may be scanned again;
 * [scanResultBlob] is the answer the FaceTec session goes on with.
 */
data class PredictPayloadResult(val isValid: Boolean, val scanResultBlob: String)
