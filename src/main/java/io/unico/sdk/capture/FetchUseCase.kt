package io.unico.sdk.capture

/**
 * Class responsible for fetching data through the repository
 */
class FetchUseCase
/**
 * Constructor
 * @param start Repository used for fetching
 */(private val start: FetchRepository) {
    /**
     * Function that calls the repository fetch method
     * @return The function asynchronously returns the repository's response
     */
    suspend fun fetch(body: String = ""): ApiResult<ApiResponse>? {
        return start.fetch(body)
    }
}
