package io.unico.sdk.capture

/** The parts of fetching a session's result: the interactor that fetches it and the listener told of the outcome. */
interface ResultContract {
    interface Interactor {
        suspend fun execute(sessionId: String, apiKey: String, baseUrl: String)
    }

    interface Listener {
        fun onSuccess(data: Any)
        fun onFailure(error: Exception)
    }
}
