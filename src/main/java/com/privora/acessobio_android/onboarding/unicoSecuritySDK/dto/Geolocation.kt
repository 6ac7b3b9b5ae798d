/*
 * A position inside DeviceInfoResult; either coordinate may be null.
 */
package com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto

data class Geolocation(
    val latitude: Double?,
    val longitude: Double?
)
