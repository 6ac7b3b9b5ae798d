package io.unico.sdk.capture

/** A request body as a [BodyEncoder] encoded it, sent in place of the plain body. */
class EncodedPayload
