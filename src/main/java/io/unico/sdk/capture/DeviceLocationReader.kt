/*
 * Reads the device's last known location from LocationManager and turns it into a LocationDetails,
 * filling its address fields by reverse-geocoding through Geocoder. AcessoBioListener stores
 * latitude and longitude first. Each address helper then calls fetchAddress, which reads those
 * stored fields and not the Location, so the helpers only give the right place once the
 * coordinates are set. The provider name passed to getLastKnownLocation is built at run time by
 * the companion's decodeString, which transforms a character table with reflective helper methods
 * cached in ReflectionCache. An Exception thrown anywhere while reading makes the call return
 * null.
 */
package io.unico.sdk.capture

import android.annotation.SuppressLint
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

// The `locationManager` is used for retrieving the last known location of the device.
// The `geocoder` converts latitude and longitude into address information (such as country, city, etc.).
class DeviceLocationReader(private val locationManager: LocationManager, private val geocoder: Geocoder): LocationReader {

    // Variables to store the latitude and longitude values
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0


    /**
     * Each helper calls fetchAddress afresh, so building one LocationDetails asks the Geocoder
     * five separate times, each for the coordinates stored at that moment.
     */
    private fun address(): Address? = fetchAddress()
    private fun subAdminArea(): String? = fetchAddress()?.subAdminArea
    private fun adminArea(): String? = fetchAddress()?.adminArea
    private fun addressLine(): String? = fetchAddress()?.getAddressLine(0)
    private fun postalCode(): String? = fetchAddress()?.postalCode
    private fun countryName(): String? = fetchAddress()?.countryName


    // Suppresses the "MissingPermission" and "Deprecated" warnings as location access may throw security exceptions
    @SuppressLint("MissingPermission", "Deprecated")
    override suspend fun AcessoBioListener(): LocationDetails? {
        // The try covers the location read and all five geocoder lookups. A SecurityException from
        // getLastKnownLocation or an IOException from the Geocoder therefore gives null for the
        // whole result, not a partial LocationDetails.
        return try {
            // Retrieve the last known location from the locationManager
            val location: Location? = locationManager.getLastKnownLocation(decodeString("", intArrayOf(), true).intern())

            // Store the latitude and longitude of the location
            latitude = location?.latitude ?: 0.0
            // These fields must be set before the address helpers below run, because fetchAddress
            // geocodes them. With no location both become 0.0, while the LocationDetails
            // coordinates stay null.
            longitude = location?.longitude ?: 0.0

            // Create and return a LocationDetails object with detailed location information
            LocationDetails(
                location?.latitude,          // Latitude of the location
                location?.longitude,         // Longitude of the location
                location?.altitude,          // Altitude of the location
                location?.accuracy?.toDouble(), // Accuracy of the location in meters

                // Fetch additional address-related details
                subAdminArea(),              // Sub-administrative area (e.g., county)
                adminArea(),                 // Administrative area (e.g., state/province)
                countryName(),               // Name of the country
                postalCode(),                // Postal code
                addressLine(),               // First line of the address

                "",
                ""
            )
        } catch (e: Exception) {
            // Return null if an exception occurs (such as if location is unavailable)
            null
        }
    }

    // Private method to fetch the address information based on latitude and longitude
    private fun fetchAddress(): Address? {
        // Uses the coordinates last stored by AcessoBioListener, which start at 0.0, 0.0. A
        // maxResults of 1 limits the lookup to a single Address.
        try {
            // Get a list of addresses corresponding to the stored latitude and longitude
            val addresses: MutableList<Address>? = geocoder.getFromLocation(latitude, longitude, 1)

            // Return the first address in the list, or null if no addresses are found
            return addresses?.firstOrNull()
        } catch (e: Throwable) {
            // Rethrown as is, so the catch in AcessoBioListener decides the outcome.
            throw e
        }
    }

    /**
     * State shared by the two helpers below: methodNameData feeds decodeMethodName and charTable
     * feeds decodeString.
     */
    private companion object {
        private val methodNameData: ByteArray? = byteArrayOf()
        private val charTable: CharArray? = charArrayOf()

        // Rebuilds an obfuscated string from the shared character table using reflective helpers
        private fun decodeString(encoded: String?, params: IntArray, reverse: Boolean): String {
            // Works in fixed stages. First each table character is mapped through a reflective
            // helper. Then params[0] and params[1] pick the start and length of a slice. Each
            // character is combined with the previously decoded one, the slice is rotated by
            // params[3], optionally reversed, and finally each code is lowered by params[2].
            // params must hold at least four values.
            try {
                val bytes: ByteArray? = encoded?.toByteArray(Charsets.ISO_8859_1)
                val cursor = CipherState()
                val offset: Int = params[0]
                val length: Int = params[1]
                val shift: Int = params[2]
                val rotation: Int = params[3]
                var table: CharArray? = charTable
                if (table != null) {
                    val mapped = CharArray(table.size)
                    for (index in table.indices) {
                        val args = arrayOf<Any?>(table[index].code)
                        val values = ReflectionCache.values
                        // Each helper Method is looked up once and cached in
                        // ReflectionCache.values under a fixed key, so later characters and later
                        // calls reuse it.
                        var method: Any? = values[183929420]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                1048 - TextUtils.getOffsetAfter("", 0),
                                ExpandableListView.getPackedPositionType(0L) + 60,
                                (7349 - TextUtils.getTrimmedLength("")).toChar()
                            ) as Class<*>
                            method = owner.getMethod(decodeMethodName(0, 0, 0), Int::class.javaPrimitiveType)
                            values[183929420] = method
                        }
                        mapped[index] = (method as Method).invoke(null, *args) as Char
                    }
                    table = mapped
                }
                // Copies length characters starting at offset; offset + length must fit inside the
                // table or arraycopy throws.
                var result = CharArray(length)
                System.arraycopy(table, offset, result, 0, length)
                // When encoded is null this stage is skipped and the slice goes straight on to
                // rotation. Otherwise the byte at each position chooses which of two helpers
                // combines the character with the one before it, so encoded needs at least length
                // bytes.
                if (bytes != null) {
                    val decoded = CharArray(length)
                    cursor.index = 0
                    // Starts at the zero character, then carries each decoded character into the
                    // next step, so every output depends on the one before it.
                    var previous = '\u0000'
                    while (cursor.index < length) {
                        val position: Int = cursor.index
                        if (bytes[position].toInt() == 1) {
                            val args = arrayOf<Any?>(result[position].code, previous.code)
                            val values = ReflectionCache.values
                            var method: Any? = values[-1886657437]
                            if (method == null) {
                                val quarterSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val owner = ReflectionCache.loadClass(
                                    963 - (if (quarterSeconds > 0.0) 1 else if (quarterSeconds == 0.0) 0 else -1),
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 43,
                                    (TextUtils.indexOf("", '0') + 1).toChar()
                                ) as Class<*>
                                method = owner.getMethod(
                                    decodeMethodName(0, 0, 1),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                values[-1886657437] = method
                            }
                            decoded[position] = (method as Method).invoke(null, *args) as Char
                        } else {
                            val args = arrayOf<Any?>(result[position].code, previous.code)
                            val values = ReflectionCache.values
                            var method: Any? = values[1583391445]
                            if (method == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val owner = ReflectionCache.loadClass(
                                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 2969,
                                    43 - (android.os.Process.myTid() shr 22),
                                    TextUtils.getCapsMode("", 0, 0).toChar()
                                ) as Class<*>
                                method = owner.getMethod(
                                    decodeMethodName(0, 0, 2),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                values[1583391445] = method
                            }
                            decoded[position] = (method as Method).invoke(null, *args) as Char
                        }
                        // Captured before the reflective call below, which receives the cursor;
                        // the loop relies on that call to move cursor.index forward.
                        previous = decoded[cursor.index]
                        // Advances the cursor to the next position
                        val args = arrayOf<Any?>(cursor, cursor)
                        val values = ReflectionCache.values
                        var method: Any? = values[-1833498568]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 141,
                                TextUtils.indexOf("", "") + 34,
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[-1833498568] = method
                        }
                        (method as Method).invoke(null, *args)
                    }
                    result = decoded
                }
                // Rotates left by rotation places. With length 5 and rotation 2, split is 3:
                // copy[0..1] moves to result[3..4] and copy[2..4] moves to result[0..2], so ABCDE
                // becomes CDEAB. rotation must not exceed length.
                if (rotation > 0) {
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    val split = length - rotation
                    System.arraycopy(copy, 0, result, split, rotation)
                    System.arraycopy(copy, rotation, result, 0, split)
                }
                // Applied after rotation, so ABC becomes CBA; AcessoBioListener passes true.
                if (reverse) {
                    val reversed = CharArray(length)
                    cursor.index = 0
                    while (cursor.index < length) {
                        val position: Int = cursor.index
                        reversed[position] = result[length - position - 1]
                        cursor.index = position + 1
                    }
                    result = reversed
                }
                // Lowers every character code by params[2]; with a shift of 3, code 100 becomes
                // 97. Zero or negative shifts leave the codes unchanged.
                if (shift > 0) {
                    cursor.index = 0
                    while (cursor.index < length) {
                        val position: Int = cursor.index
                        result[position] = (result[position].code - params[2]).toChar()
                        cursor.index = position + 1
                    }
                }
                return String(result)
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's failure in InvocationTargetException, so the
                // cause is thrown when there is one, bringing the helper's own exception to the
                // surface.
                throw e.cause ?: e
            }
        }

        // Builds the name of a reflective helper method from the method name data
        private fun decodeMethodName(first: Int, second: Short, third: Int): String {
            // Builds second * 3 + 1 bytes, read as ISO-8859-1. The first byte is 110 - third, and
            // each later byte is the previous one minus the next methodNameData entry, reading
            // from index first * 4 + 4. Every call in this file passes second as 0, so size is 1
            // and the loop returns on its first pass without reading the table.
            var value: Int = 110 - third
            val size: Int = second * 3 + 1
            val data: ByteArray? = methodNameData
            var index: Int = first * 4 + 4
            val out = ByteArray(size)
            var position = -1
            val last = size - 1
            // With no table, the start value is lowered by the start index and the index moves on
            // by one.
            if (data == null) {
                value -= index
                index++
            }
            while (true) {
                position++
                out[position] = value.toByte()
                if (position == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                val step: Byte = data!![index]
                index++
                value = -step + value
            }
        }
    }
}
