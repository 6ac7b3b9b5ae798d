package io.unico.sdk.capture

/** Reads the device's location through the module's [LocationRepository] (SaveEnabledWrapperFactory builds it). */
class LocationUseCase(private val repository: LocationRepository) {
    suspend fun load(): LocationInfo? = repository.load()
}
