/*
 * Builds a DefaultCaptureInsets around the CaptureTransform held by ServiceLocator; invoking the
 * object as a function does the same.
 */
package io.unico.sdk.capture

import kotlin.NotImplementedError

internal object InsetsFactory : () -> CaptureInsets {
    override fun invoke(): CaptureInsets = createInsets()
    
    fun createInsets() : CaptureInsets {
        val transformInstance = ServiceLocator.get(CaptureTransform::class)
        // A null lookup fails at once with NotImplementedError carrying the missing type's simple
        // name.
        val transform = transformInstance as CaptureTransform?
            ?: throw NotImplementedError(CaptureTransform::class.simpleName + "")

        return DefaultCaptureInsets(transform)
    }
}
