/*
 * Supplies the main-executor payload by reading it from the backing store on every call.
 */
package io.unico.sdk.capture

class MainExecutorProvider(
    private val source: MainExecutorStore,
) : MainExecutorSupplier {
    override fun provide(): MainExecutorPayload =
        source.mainExecutor()
}
