package io.unico.sdk.capture

/** The back id and page name PayloadResponseReader reads from a processed payload's answer. */
data class PrimaryValues(val backId: String, val pageName: String)
