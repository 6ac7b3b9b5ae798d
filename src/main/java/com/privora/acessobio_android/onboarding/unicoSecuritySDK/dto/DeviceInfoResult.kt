package com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto

/**
 * The device's id and position, as the security SDK reports them to the host.
 */
data class DeviceInfoResult(
    val deviceId: String?,
    val geolocation: Geolocation?
)
