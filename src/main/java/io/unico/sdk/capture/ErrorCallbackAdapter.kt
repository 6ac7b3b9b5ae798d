package io.unico.sdk.capture

class ErrorCallbackAdapter(
    private val callback: ErrorCallback,
) : ErrorHandler {

    override fun execute(input: ErrorInfo) {
        callback.onError(input)
    }
}
