package io.unico.sdk.capture

/** Tells whether something the capture needs is available (DefaultAvailabilityChecker). */
interface AvailabilityChecker {
    fun isAvailable(): Boolean
}

/** The checker under the name DefaultAvailabilityChecker gives the one it wraps. */
typealias AvailabilitySource = AvailabilityChecker
