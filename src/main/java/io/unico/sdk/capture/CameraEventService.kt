package io.unico.sdk.capture

/** Camera events of a [CameraSession], handed to the registered [CameraDelegate]. */
interface CameraEventService {

    interface CameraDelegate {
        suspend fun onCameraEvent(eventType: String, eventName: String, request: CameraRequest)
    }
}
