package io.unico.sdk.capture

/** Whether the capture's init event flag is on, one of the flags CaptureFlagsProvider loads. */
fun interface InitEventFlagUseCase {
    fun execute(): Boolean?
}
