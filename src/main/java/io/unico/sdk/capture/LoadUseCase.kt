package io.unico.sdk.capture

/**
 * This class maps the request data and sends it through the repository
 */
class LoadUseCase(
    private val repository: LoadRepository,
    private val mapper: RequestMapper
) {

    /***
     * Function responsible for building the request data and requesting it from [repository]
     * @param apiKey value mapped into the request data
     * @return Object with the response
     */
    suspend fun load(
        apiKey: String?
    ): ApiResult<ApiResponse>? {
        val data = mapper.toMap(apiKey)
        return repository.request(data)
    }
}
