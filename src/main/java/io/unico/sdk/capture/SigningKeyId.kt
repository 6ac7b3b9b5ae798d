package io.unico.sdk.capture

/** The id of a signing key, as a [TokenSource] loads it. */
interface SigningKeyId
