package io.unico.sdk.capture

/** The device's location and the address found for it (DeviceLocationReader builds it). */
data class LocationDetails(
    val latitude: Double?,
    val longitude: Double?,
    val altitude: Double?,
    val accuracy: Double?,
    val subAdminArea: String?,
    val adminArea: String?,
    val countryName: String?,
    val postalCode: String?,
    val addressLine: String?,
    val first: String?,
    val second: String?
)
