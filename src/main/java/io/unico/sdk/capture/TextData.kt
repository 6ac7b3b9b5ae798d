package io.unico.sdk.capture

/** The text a [Provider] fetches. */
interface TextData
