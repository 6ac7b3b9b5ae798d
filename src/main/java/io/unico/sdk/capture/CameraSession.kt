/*
 * Constructing a session registers the module built from the context with ServiceLocator. Events
 * are then forwarded to a camera delegate that is resolved lazily on first use.
 */
package io.unico.sdk.capture

import android.content.Context

class CameraSession(context: Context) {

    private val delegate: CameraEventService.CameraDelegate by lazy(CameraDelegateLookup)

    /**
     * Registration runs before any access to delegate, so the later lookup can find the module's
     * entries.
     */
    init {
        ServiceLocator.register(listOf(ModuleFactory.create(context)))
    }

    suspend fun notifyCameraEvent(
        eventType: String,
        eventName: String,
        attributes: CameraRequest
    ) {
        delegate.onCameraEvent(
            eventType = eventType,
            eventName = eventName,
            request = attributes
        )
    }
}
