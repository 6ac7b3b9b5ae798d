package io.unico.sdk.capture

/** Whether the capture's title is on, one of the flags CaptureFlagsProvider loads. */
fun interface TitleFlagUseCase {
    fun execute(): Boolean?
}
