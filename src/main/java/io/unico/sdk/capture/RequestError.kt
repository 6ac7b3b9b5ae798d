package io.unico.sdk.capture

/** Why a request failed; the message is empty where none was given. */
class RequestError(val message: String = "")
