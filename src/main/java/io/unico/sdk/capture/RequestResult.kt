package io.unico.sdk.capture

/** The outcome of a request is the API's result: its decoded answer, or the error it failed with. */
typealias RequestResult<T> = ApiResult<T>
