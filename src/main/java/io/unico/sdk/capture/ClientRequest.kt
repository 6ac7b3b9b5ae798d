package io.unico.sdk.capture

/** A request for the file at [path] (JsonRequestHandler hands it to its client and parses the text it answers). */
class ClientRequest(val path: String)
