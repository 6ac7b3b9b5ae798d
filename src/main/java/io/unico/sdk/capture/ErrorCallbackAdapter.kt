/*
 * Adapts an ErrorInfoCallback to ErrorHandler by passing each ErrorInfo to onError.
 */
package io.unico.sdk.capture

class ErrorCallbackAdapter(
    private val callback: ErrorInfoCallback,
) : ErrorHandler {

    override fun execute(input: ErrorInfo) {
        callback.onError(input)
    }
}
