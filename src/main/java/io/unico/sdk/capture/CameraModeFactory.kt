/*
 * Supplies the capture mode by handing each invocation to CameraModeProvider.
 */
package io.unico.sdk.capture

internal object CameraModeFactory : () -> CameraMode {

    override fun invoke(): CameraMode =
        CameraModeProvider.provide()
}
