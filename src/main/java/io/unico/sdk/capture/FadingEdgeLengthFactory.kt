/*
 * Returns FadingEdgeLength.Default() on every call, serving as ProviderRegistry's FadingEdgeLength
 * factory.
 */
package io.unico.sdk.capture

internal object FadingEdgeLengthFactory : () -> FadingEdgeLength {
    override fun invoke(): FadingEdgeLength {
        return FadingEdgeLength.Default()
    }
}
