package io.unico.sdk.capture

internal object PreparePanelFactory : () -> CaptureStateHolder {
    override fun invoke(): CaptureStateHolder = CaptureStateHolder()

}
