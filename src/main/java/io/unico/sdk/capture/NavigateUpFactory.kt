package io.unico.sdk.capture

internal object NavigateUpFactory : () -> CaptureEventHandler {
    override fun invoke(): CaptureEventHandler = DefaultCaptureEventHandler()


}
