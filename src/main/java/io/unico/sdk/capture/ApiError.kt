package io.unico.sdk.capture

/** Why a call to the SDK's API failed. */
class ApiError(message: String?) : Exception(message)
