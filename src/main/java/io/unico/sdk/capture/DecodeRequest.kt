package io.unico.sdk.capture

/** A value to decode and what it is used as. */
class DecodeRequest(val value: String, mode: DecodeMode)
