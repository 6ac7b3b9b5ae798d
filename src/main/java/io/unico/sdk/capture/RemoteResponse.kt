package io.unico.sdk.capture

/** The API's answer to a [RemoteRequest]. */
class RemoteResponse
