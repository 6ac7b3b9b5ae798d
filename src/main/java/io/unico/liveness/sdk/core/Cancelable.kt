package io.unico.liveness.sdk.core

/** A running operation that can be cancelled. */
fun interface Cancelable {
    fun cancel()
}
