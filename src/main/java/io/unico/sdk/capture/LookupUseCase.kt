/*
 * Passes the search terms, requirement and region list unchanged to the repository and returns its
 * OperationResult.
 */
package io.unico.sdk.capture

class LookupUseCase(
    private val repository: LookupRepository
) {
    suspend fun lookup(
        searchTerms: String,
        required: LookupRequirement,
        availableRegions: List<String>
    ): OperationResult<LookupResponse> = repository.lookup(
        searchTerms,
        required,
        availableRegions
    )
}
