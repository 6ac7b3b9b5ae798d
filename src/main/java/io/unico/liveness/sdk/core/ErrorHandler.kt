package io.unico.liveness.sdk.core

/** Receives an error raised during a liveness session. */
fun interface ErrorHandler {
    fun onError(throwable: Throwable)
}
