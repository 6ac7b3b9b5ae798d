/*
 * Callback that, when invoked, constructs a Failure carrying the Liveness error code.
 */
package io.unico.sdk.capture

internal object DefaultResultFactory : () -> Unit {

    override fun invoke() {
        CaptureResult.Failure(CaptureErrorCodes.Liveness.code())
    }

}
