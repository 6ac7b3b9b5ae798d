package io.unico.sdk.capture

class SessionClient {

    init {
        ServiceLocator.loadModules(
            listOf(
                SessionModule.create()
            )
        )
    }

    private val service by lazy(SessionFactory)

    suspend fun fetch(signature: String?): RequestResult<SessionResponse> =
        service.fetch(signature ?: "")

}
