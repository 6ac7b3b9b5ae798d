package io.unico.sdk.capture

/** The [ReceiveContentListener] built on the registered [ReceiveContentSource]. */
class ReceiveContentHandler(source: ReceiveContentSource) : ReceiveContentListener
