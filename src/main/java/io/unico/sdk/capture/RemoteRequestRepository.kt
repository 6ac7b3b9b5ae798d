package io.unico.sdk.capture

/** Sends a request with an access token, an enrollment and a match tolerance (RemoteRequestUseCase). */
interface RemoteRequestRepository {
    suspend operator fun invoke(accessToken: String, enrollmentId: String, matchTolerance: String): RequestResult<RequestResponse>?
}
