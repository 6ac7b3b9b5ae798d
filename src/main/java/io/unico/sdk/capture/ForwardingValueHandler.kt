/*
 * Sends each handled value through the requester and, on success, gives the response content to
 * the detector; other results are dropped.
 */
package io.unico.sdk.capture

class ForwardingValueHandler internal constructor(
    private val requester: ValueRequester,
    private val detector: CaptureDetector
) : ValueHandler {

    override suspend fun handle(value: String) {
        when (val result = requester.request(value)) {
            is ApiResult.Success -> {
                detector.update(result.data().content())
            }
        }
    }

}
