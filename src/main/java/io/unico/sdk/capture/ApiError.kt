package io.unico.sdk.capture

/** Why a call to the SDK's API failed (the message is empty where none was given), with the HTTP status it answered with, if any. */
open class ApiError(message: String? = "", val code: Int = 0) : Exception(message)
