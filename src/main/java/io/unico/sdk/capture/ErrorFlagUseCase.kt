package io.unico.sdk.capture

/** Whether the capture's error flag is on, one of the flags CaptureFlagsProvider loads. */
fun interface ErrorFlagUseCase {
    fun execute(): Boolean?
}
