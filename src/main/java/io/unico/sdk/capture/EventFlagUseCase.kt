package io.unico.sdk.capture

/** Whether the capture's event flag is on, one of the flags CaptureFlagsProvider loads. */
fun interface EventFlagUseCase {
    fun execute(): Boolean?
}
