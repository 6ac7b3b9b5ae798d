package io.unico.sdk.capture

/** The host's verdict on a captured liveness attempt: [approved] ends the flow, otherwise it may be tried again. */
data class PredictResult(val approved: Boolean)
