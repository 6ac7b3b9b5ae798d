package io.unico.internal

/** What UnicoApi.createEventSession sends: the SDK's event session (its id, or a request for one) and the device it runs on (DeviceInfoProvider.createEvent). */
data class EventPayload(val sdkData: SdkData) {
    data class SdkData(
        val deviceInfo: DeviceInfo,
        val calculateSessionId: Boolean,
        val sdkSessionId: String?
    ) {
        data class DeviceInfo(
            val manufacturer: String,
            val deviceCode: String,
            val model: String,
            val displayId: String,
            val platform: String,
            val sdkLevel: String,
            val installationId: String
        )
    }
}
