/*
 * Supplies a new DefaultCaptureHelper each time the object is invoked as a function.
 */
package io.unico.sdk.capture

internal object HelperProvider : () -> CaptureHelper {
    override fun invoke(): CaptureHelper = createHelper()

    fun createHelper(): CaptureHelper {
        return DefaultCaptureHelper()
    }
}
