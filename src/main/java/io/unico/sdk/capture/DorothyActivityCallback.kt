package io.unico.sdk.capture

/** The host side of DorothyActivity's liveness flow. */
interface DorothyActivityCallback {
    /** Whether the last attempt was approved. */
    fun notifyStatus(status: Boolean)

    /** The flow ended with [event] ([result]: the last verdict, if any); [close] closes the screen. */
    fun finishFlow(event: FlowEvent, result: PredictResult?, close: () -> Unit)

    /** Asks the host for its verdict on [event] (a captured attempt). */
    fun requestPrediction(event: FlowEvent, callback: PredictCallback)
}
