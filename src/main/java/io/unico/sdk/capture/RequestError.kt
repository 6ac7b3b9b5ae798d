package io.unico.sdk.capture

/** Why a request failed is the API's error; the message is empty where none was given. */
typealias RequestError = ApiError
