package io.unico.sdk.capture

/** The result of a call to the SDK's API: the response it answered with, or the error it failed with. */
sealed class ApiResult<out T> {

    class Success<out T>(private val data: T) : ApiResult<T>() {
        fun data(): T = data
    }

    class Failure(private val error: ApiError) : ApiResult<Nothing>() {
        fun error(): ApiError = error
    }
}
