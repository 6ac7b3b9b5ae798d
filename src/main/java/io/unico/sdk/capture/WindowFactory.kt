/*
 * Returns a new DefaultCaptureWindow on every call, with no lookup and no failure path.
 */
package io.unico.sdk.capture

internal object WindowFactory: () -> CaptureWindow {
    override fun invoke(): CaptureWindow = create()

    fun create(): CaptureWindow {
        return DefaultCaptureWindow()
    }
}
