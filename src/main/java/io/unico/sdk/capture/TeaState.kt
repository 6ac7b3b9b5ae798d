package io.unico.sdk.capture

/** The decode loop's state under the name JsonRequestHandler gives it: the [CipherState] all decode loops share. */
typealias TeaState = CipherState
