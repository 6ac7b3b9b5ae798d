/*
 * Singleton function object returning a fresh, argument-less CaptureExclusionRects on each call.
 */
package io.unico.sdk.capture

internal object EmptyExclusionRectsFactory: () -> CaptureExclusionRects {

    /**
     * Delegates to create(), so invoking the object and calling create() give identical results.
     */
    override fun invoke(): CaptureExclusionRects {
        return create()
    }

    fun create(): CaptureExclusionRects {
        return CaptureExclusionRects()
    }
}
