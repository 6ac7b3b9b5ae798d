package io.unico.sdk.capture

/** The outcome of a request: its decoded answer, or the error it failed with. */
sealed class RequestResult<out T> {
    class Success<out T>(private val data: T) : RequestResult<T>() {
        fun data(): T = data
    }

    class Failure<out T>(private val error: RequestError) : RequestResult<T>() {
        fun error(): RequestError = error
    }
}
