package io.unico.internal

/** An event for the events server: the SDK's data, with the device it runs on (DeviceInfoProvider.createEvent). */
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
