package io.unico.sdk.capture

/** Turns API results into what a request carries. */
object ApiResultMapper {

    /** The token of a fetched token, as a request header's value; a failed fetch throws its error. */
    @JvmStatic
    fun toHeaderValue(result: ApiResult<TokenResponse>): String = ApiResults.extractValue(result).token()
}
