package io.unico.sdk.capture

/** Supplies the main executor (MainExecutorProvider). */
interface MainExecutorSupplier {
    fun provide(): MainExecutorPayload
}
