/*
 * Sealed, with Default as its only subclass, which holds no data.
 */
package io.unico.sdk.capture

sealed class FadingEdgeLength {

    class Default : FadingEdgeLength()
}
