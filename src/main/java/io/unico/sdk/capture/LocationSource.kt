/*
 * Gives a LocationInfo, or null, through a suspending call.
 */
package io.unico.sdk.capture

interface LocationSource {

    suspend fun getLocation(): LocationInfo?
}
