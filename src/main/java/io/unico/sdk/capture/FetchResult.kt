package io.unico.sdk.capture

/** The outcome of fetching a session's result: its data, or the error it failed with. */
sealed class FetchResult {
    class Success(private val data: Any) : FetchResult() {
        fun data(): Any = data
    }

    class Failure(private val error: Exception) : FetchResult() {
        fun error(): Exception = error
    }
}
