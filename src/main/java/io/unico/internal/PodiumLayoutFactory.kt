/*
 * Creates a new PodiumLayout each time it is invoked as a function.
 */
package io.unico.internal

internal object PodiumLayoutFactory : () -> PodiumLayout {
    override operator fun invoke() = PodiumLayout()
}
