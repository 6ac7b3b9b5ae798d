package io.unico.sdk.capture

/** Reads the file a [ClientRequest] names and gives its text (JsonRequestHandler parses it). */
fun interface RequestClient {
    fun execute(request: ClientRequest): String
}
