/*
 * Loads the session module into the service locator on construction, then passes fetch calls to a
 * lazily created session service.
 */
package io.unico.sdk.capture

class SessionClient {

    init {
        ServiceLocator.loadModules(
            listOf(
                SessionModule.create()
            )
        )
    }

    /**
     * Built on first access, so always after init has loaded the session module.
     */
    private val service by lazy(SessionServiceProvider)

    /**
     * A null signature is passed on as an empty string.
     */
    suspend fun fetch(signature: String?): RequestResult<SessionResponse> =
        service.fetch(signature ?: "")

}
