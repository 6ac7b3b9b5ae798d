/*
 * Forwards client info and finish events through ResultForwarder's static send methods, turning
 * any Exception they throw into a CALLBACK_FAILED error on the config instead of letting it
 * propagate.
 */
package io.unico.sdk.capture

class ResultDispatcher constructor(
    private val config: AcessoBioConfigJson,
    private val forwarder: ResultForwarder
) {
    fun deliverClientInfo(info: ClientInfo) {
        try {
            ResultForwarder.sendClientInfo(config, info)
        } catch (e: Exception) {
            config.onError(
                CaptureError.CALLBACK_FAILED
            )
        }
    }

    fun deliverFinish(finish: FinishEvent) {
        try {
            ResultForwarder.sendFinish(config, finish)
        } catch (e: Exception) {
            config.onError(
                CaptureError.CALLBACK_FAILED
            )
        }
    }
}
