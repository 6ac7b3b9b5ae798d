package io.unico.sdk.capture

/** What RemoteSearchRepository encodes and sends: the identifier, the two values and the codes of the capabilities searched by. */
class SearchRequest(
    private val identifier: String,
    private val primaryValue: String,
    private val secondaryValue: String,
    private val capabilities: List<String>,
)
