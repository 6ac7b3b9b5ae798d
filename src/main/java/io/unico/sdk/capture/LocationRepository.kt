package io.unico.sdk.capture

/** Where the location module reads the device's location from (LocationRepositoryFactory builds it). */
interface LocationRepository {
    suspend fun load(): LocationInfo?
}
