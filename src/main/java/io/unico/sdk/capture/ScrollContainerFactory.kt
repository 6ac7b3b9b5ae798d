/*
 * CaptureComponents registers this factory; every invoke builds a new ScrollContainer.
 */
package io.unico.sdk.capture

internal object ScrollContainerFactory : () -> ScrollContainer {
    override fun invoke(): ScrollContainer = ScrollContainer()
}
