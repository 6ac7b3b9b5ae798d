package io.unico.sdk.capture

/** Looks terms up among the available regions (LookupUseCase). */
interface LookupRepository {
    suspend fun lookup(searchTerms: String, required: LookupRequirement, availableRegions: List<String>): OperationResult<LookupResponse>
}
