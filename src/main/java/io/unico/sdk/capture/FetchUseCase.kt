package io.unico.sdk.capture

/**
 * Class responsible for fetching data through the repository
 */
class FetchUseCase
/**
 * Constructor
 * @param repository Repository used for fetching
 */(private val repository: FetchRepository) {
    /**
     * Function that calls the repository fetch method
     * @return The function asynchronously returns the repository's response
     */
    suspend fun fetch(body: String = ""): ApiResult<ApiResponse>? {
        return repository.fetch(body)
    }
}
