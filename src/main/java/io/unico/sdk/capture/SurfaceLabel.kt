/*
 * Delegates surface labels to a LabelProvider, passing its nullable answer through.
 */
package io.unico.sdk.capture

class SurfaceLabel(private val source: LabelProvider) {
    fun label(surface: CaptureSurface): String? {
        return source.labelFor(surface)
    }
}
