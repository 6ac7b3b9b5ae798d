package io.unico.sdk.capture

/** Reading an [ApiResult]. */
object ApiResults {

    @JvmStatic
    fun <T> valueOrNull(result: ApiResult<T>): T? = (result as? ApiResult.Success<T>)?.data()

    @JvmStatic
    fun errorOf(result: ApiResult<*>): ApiError = (result as ApiResult.Failure).error()

    /** The value of a successful result; a failed one throws its error. */
    @JvmStatic
    fun <T> extractValue(result: ApiResult<T>): T = when (result) {
        is ApiResult.Success -> result.data()
        is ApiResult.Failure -> throw result.error()
    }
}
