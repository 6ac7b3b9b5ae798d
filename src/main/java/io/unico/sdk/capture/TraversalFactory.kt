/*
 * Supplies DefaultCaptureService instances, whether invoked as a function or through create,
 * building a new one per call.
 */
package io.unico.sdk.capture

internal object TraversalFactory : () -> CaptureService {

    override fun invoke() = create()

    fun create(): CaptureService = DefaultCaptureService()
}
