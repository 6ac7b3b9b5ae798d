package io.unico.sdk.capture

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import android.provider.Settings

/**
 * The device case UnicoSecuritySDK.getDeviceInfo runs: the id Android gives this app on this device,
 * and the last known position as [LocationAddressFinder] finds it.
 */
class SecurityGetDeviceCase(private val context: Context) {

    class Device(private val id: String?, private val position: Position) {
        fun deviceId(): String? = id

        fun geolocation(): Position = position
    }

    class Position(private val location: LocationInfo?) {
        fun latitude(): Double? = location?.latitude

        fun longitude(): Double? = location?.longitude
    }

    suspend fun execute(): Device {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return Device(id, Position(LocationAddressFinder(manager, Geocoder(context)).getLocation()))
    }
}
