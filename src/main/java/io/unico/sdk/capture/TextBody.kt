package io.unico.sdk.capture

/** A request body of plain text (AuthorizedRequestSender sends its body text in one). */
class TextBody(private val text: String)
