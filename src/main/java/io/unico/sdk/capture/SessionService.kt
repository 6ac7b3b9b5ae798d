package io.unico.sdk.capture

/** Fetches the session a signature opens; SessionClient gets it from the [ServiceLocator] through SessionServiceProvider. */
interface SessionService {
    suspend fun fetch(signature: String): RequestResult<SessionResponse>
}
