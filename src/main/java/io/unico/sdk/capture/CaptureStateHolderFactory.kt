/*
 * A no-argument factory that builds a new CaptureStateHolder on each invoke call.
 */
package io.unico.sdk.capture

internal object CaptureStateHolderFactory : () -> CaptureStateHolder {
    override fun invoke(): CaptureStateHolder = CaptureStateHolder()

}
