package io.unico.sdk.capture

/** Where a request goes: the path of the file asked for (RequestSpec). */
fun interface Endpoint {
    fun path(): String
}
