package io.unico.sdk.capture

/** Sends a request with a reason (RequestLauncher). */
interface RequestRepository {
    suspend fun send(reason: String): Outcome<Any?>
}
