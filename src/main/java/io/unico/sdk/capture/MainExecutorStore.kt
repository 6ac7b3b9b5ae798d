package io.unico.sdk.capture

/** Keeps the main executor (MainExecutorProvider). */
interface MainExecutorStore {
    fun mainExecutor(): MainExecutorPayload
}
