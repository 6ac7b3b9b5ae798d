package io.unico.sdk.capture

/** What JsonRequestHandler fetches: the endpoint whose path it asks its client for. */
fun interface RequestSpec {
    fun endpoint(): Endpoint
}
