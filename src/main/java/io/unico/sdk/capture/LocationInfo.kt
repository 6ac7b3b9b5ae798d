/*
 * A location made of coordinates, altitude and accuracy, plus parts of an address. Every field may
 * be null.
 */
package io.unico.sdk.capture

data class LocationInfo(
    val latitude: Double?,
    val longitude: Double?,
    val altitude: Double?,
    val accuracy: Double?,
    val country: String?,
    val province: String?,
    val county: String?,
    val formattedAddress: String?,
    val postCode: String?,
)
