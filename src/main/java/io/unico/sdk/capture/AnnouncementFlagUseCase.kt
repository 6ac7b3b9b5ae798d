package io.unico.sdk.capture

/** Whether the capture's announcement is on, one of the flags CaptureFlagsProvider loads. */
fun interface AnnouncementFlagUseCase {
    fun execute(): Boolean?
}
