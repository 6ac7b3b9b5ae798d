/*
 * Looks up the device's last known location from one provider and turns it, through the platform
 * Geocoder, into a LocationInfo with coordinates plus country, region and postal address fields.
 * The provider name is not a literal: getLocation builds it with decodeString, which turns
 * character data held in the companion into text through helper methods. Those helpers are found
 * by reflection and cached in ReflectionCache.values under fixed integer keys. decodeString relies
 * on advance to move its shared CipherState and on decodeName to produce method names, so the
 * companion init must have set nameData, cipherData and cipherKey before any call.
 */
package io.unico.sdk.capture

import android.annotation.SuppressLint
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Process
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

class LocationAddressFinder(
    private val locationManager: LocationManager,
    private val geocoder: Geocoder,
) : LocationSource {

    @SuppressLint("MissingPermission", "Deprecated")
    override suspend fun getLocation(): LocationInfo? {
        return try {
            @Suppress("MissingPermission")
            val location = locationManager.getLastKnownLocation(
                decodeString(
                    (57901 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                    ViewConfiguration.getPressedStateDuration() shr 16,
                    7 - (ViewConfiguration.getPressedStateDuration() shr 16),
                ).intern()
            )
            // With no last known location, both coordinates fall back to 0.0 so the geocoder still
            // gets numbers, while the LocationInfo fields below read location directly and stay
            // null.
            val latitude = location?.latitude ?: 0.0
            val longitude = location?.longitude ?: 0.0
            
            @Suppress("DEPRECATION")
            val addresses = geocoder.getFromLocation(latitude, longitude, 1)
            // Only one match is requested and the first is kept; a null or empty result leaves
            // every address field null.
            val address: Address? = addresses?.firstOrNull()
            
            LocationInfo(
                latitude = location?.latitude,
                longitude = location?.longitude,
                altitude = location?.altitude,
                accuracy = location?.accuracy?.toDouble(),
                country = address?.countryName,
                province = address?.adminArea,
                county = address?.subAdminArea,
                formattedAddress = address?.getAddressLine(0),
                postCode = address?.postalCode,
            )
        } catch (e: Exception) {
            // Any Exception thrown while building the provider name, reading the location or
            // geocoding makes the whole result null rather than partial.
            null
        }
    }

    companion object {
        /**
         * Feeds the running sum in decodeName; with a size of 0 it is never read.
         */
        private var nameData: ByteArray? = null
        private var nameSeed: Int = 0
        private var cipherKey: Long = 0L
        private var cipherData: CharArray? = null

        init {
            nameData = byteArrayOf()
            nameSeed = 12
            cipherData = charArrayOf()
            cipherKey = -6819829321903668978L
        }

        /**
         * Decodes [length] characters of [cipherData] starting at [offset], using
         * reflectively loaded helper methods that are cached in [ReflectionCache.values].
         */
        private fun decodeString(key: Char, offset: Int, length: Int): String {
            val state = CipherState()
            val decoded = LongArray(length)
            // Both passes share this CipherState and rely on advance, not a local counter, to step
            // state.index.
            state.index = 0
            try {
                while (state.index < length) {
                    val index = state.index
                    val source = cipherData!![offset + index]
                    val values = ReflectionCache.values
                    // Each helper is looked up once and stored in the shared cache under a fixed
                    // key, so later calls skip the reflective search.
                    var toLong = values[-885876667] as Method?
                    if (toLong == null) {
                        val type = ReflectionCache.loadClass(
                            View.getDefaultSize(0, 0) + 376,
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 36,
                            (31241 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                        ) as Class<*>
                        toLong = type.getMethod(decodeName(-1, 1, 0), Int::class.javaPrimitiveType)
                        values[-885876667] = toLong
                    }
                    val sourceValue = toLong.invoke(null, source.code) as Long
                    var mix = values[1900452394] as Method?
                    if (mix == null) {
                        val type = ReflectionCache.loadClass(
                            64 - KeyEvent.normalizeMetaState(0),
                            TypedValue.complexToFloat(0).sign.toInt() + 39,
                            KeyEvent.normalizeMetaState(0).toChar(),
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        mix = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        values[1900452394] = mix
                    }
                    // Each output position depends on the source character, its index, cipherKey
                    // and the caller's key character.
                    decoded[index] = mix.invoke(null, sourceValue, index.toLong(), cipherKey, key.code) as Long
                    advance(state)
                }
                val chars = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    // Narrows each computed long to Int and then to Char, keeping only its low 16
                    // bits.
                    chars[state.index] = decoded[state.index].toInt().toChar()
                    advance(state)
                }
                return String(chars)
            } catch (e: Throwable) {
                // Reflective calls wrap the real failure; rethrow the original one.
                throw e.cause ?: e
            }
        }

        /** Moves [state] to its next position through a reflectively loaded helper. */
        private fun advance(state: CipherState) {
            val values = ReflectionCache.values
            var step = values[-895814892] as Method?
            if (step == null) {
                val type = ReflectionCache.loadClass(
                    ((Process.getThreadPriority(0) + 20) shr 6) + 640,
                    45 - (ViewConfiguration.getScrollBarSize() shr 8),
                    (SystemClock.uptimeMillis().sign + 12840).toChar(),
                ) as Class<*>
                step = type.getMethod(decodeName(-1, 0, 0), Any::class.java, Any::class.java)
                values[-895814892] = step
            }
            // The loops in decodeString end only if this helper advances state.index, because
            // nothing else in them changes it.
            step.invoke(null, state, state)
        }

        /** Builds a method name from the running sums of [nameData]. */
        private fun decodeName(base: Int, step: Byte, size: Short): String {
            // The first output byte comes from step alone, and each later byte is the previous one
            // plus the next nameData entry.
            var value = 104 - step * 6
            var position = base + 4
            val data = nameData
            // A size of 0 gives a length of 1, so the loop returns after the first byte without
            // reading nameData; every call here passes 0.
            val length = size * 3 + 1
            val out = ByteArray(length)
            var written = 0
            if (data == null) {
                value = position + value
            }
            while (true) {
                out[written++] = value.toByte()
                if (written == length) {
                    // Bytes are masked to 0..255 before becoming chars, so negative bytes map to
                    // codes 128..255 instead of sign-extended values.
                    return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
                }
                position++
                value += data!![position]
            }
        }
    }
}
