package io.unico.sdk.capture

/** Handles an [ErrorInfo] (ErrorCallbackAdapter passes it to its callback). */
fun interface ErrorHandler {
    fun execute(input: ErrorInfo)
}
