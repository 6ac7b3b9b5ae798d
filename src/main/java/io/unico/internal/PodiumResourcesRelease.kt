/*
 * Releases and then resets the shared PodiumResources instance, always in that order.
 */
package io.unico.internal

internal object PodiumResourcesRelease : () -> Unit {
    override operator fun invoke() {
        // The instance is read once, so release and reset both act on the same object.
        PodiumResources.instance.let {
            PodiumResources.release(it)
            PodiumResources.reset(it)
        }
    }
}
