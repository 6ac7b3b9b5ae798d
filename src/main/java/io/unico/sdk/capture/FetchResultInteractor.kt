/*
 * Fetches a result from the repository and passes success data to onSuccess; any other outcome is
 * treated as a failure and its error goes to onFailure.
 */
package io.unico.sdk.capture

class FetchResultInteractor
constructor(
    private val delegate: ResultRepository,
    private val listener: ResultContract.Listener,
): ResultContract.Interactor {
    override suspend fun execute(sessionId: String, apiKey: String, baseUrl: String){
        when(val result = delegate.fetch(sessionId, apiKey, baseUrl)) {
            is FetchResult.Success ->
                listener.onSuccess(result.data())
            else ->
                listener.onFailure((result as FetchResult.Failure).error())
        }
    }
}
