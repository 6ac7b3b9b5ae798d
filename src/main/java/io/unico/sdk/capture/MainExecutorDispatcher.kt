/*
 * Broadcasts a main-executor payload to each registered listener.
 */
package io.unico.sdk.capture

class MainExecutorDispatcher(
    private val proxy: ListenerRegistry
) : MainExecutorHandler {
    /**
     * A non-null response of another type throws ClassCastException before any listener runs.
     */
    override fun handle(response: Any?): Boolean? =
        (response as MainExecutorPayload?)?.let { mainExecutor ->
            proxy.listeners().forEach {
                it.onEvent(
                    CaptureEvent.MAIN_EXECUTOR.key(),
                    mainExecutor
                )
            }
            true
        }
}
