/*
 * Creates a new PodiumRenderer each time it is invoked as a function.
 */
package io.unico.internal

internal object PodiumRendererFactory : () -> PodiumRenderer {
    override operator fun invoke() = PodiumRenderer()
}
