/*
 * Reports availability by asking the injected source on every call, with no added logic.
 */
package io.unico.sdk.capture

class DefaultAvailabilityChecker(
    private val source: AvailabilitySource
) : AvailabilityChecker {
    override fun isAvailable(): Boolean = source.isAvailable()
}
