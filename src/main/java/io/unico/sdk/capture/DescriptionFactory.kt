/*
 * Builds a new DefaultCaptureDescription on every invocation as a function.
 */
package io.unico.sdk.capture

internal object DescriptionFactory : () -> CaptureDescription {
    override fun invoke(): CaptureDescription {
        return DefaultCaptureDescription()
    }
}
