/*
 * Forwards the token, enrollment ID and match tolerance unchanged to the repository and returns
 * its nullable result.
 */
package io.unico.sdk.capture

class RemoteRequestUseCase(
    private val repository: RemoteRequestRepository
) {
    suspend operator fun invoke(
        accessToken: String,
        enrollmentId: String,
        matchTolerance: String
    ): RequestResult<RequestResponse>? {
        return repository(accessToken, enrollmentId, matchTolerance)
    }
}
