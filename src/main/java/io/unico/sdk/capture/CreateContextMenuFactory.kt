package io.unico.sdk.capture

internal object CreateContextMenuFactory : () -> CaptureMapper {
    override fun invoke(): CaptureMapper = CaptureMapper()

}
