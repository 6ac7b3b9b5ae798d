/*
 * Exposes the listener's call through a one-argument interface, ignoring the Void? argument and
 * returning the listener's result.
 */
package io.unico.sdk.capture

class getReceiveContentMimeTypes internal constructor(
    private val listener: setOnDragListener
) : sendAccessibilityEventUnchecked<Void?, Boolean> {

    override fun onSystemClosedCameraTimeoutSession(params: Void?): Boolean {
        return this.listener.onSystemClosedCameraTimeoutSession()
    }

}
