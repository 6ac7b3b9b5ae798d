/*
 * Builds a new DefaultCaptureEventHandler each time the factory object is invoked.
 */
package io.unico.sdk.capture

internal object CaptureEventHandlerFactory : () -> CaptureEventHandler {
    override fun invoke(): CaptureEventHandler = DefaultCaptureEventHandler()


}
