package io.unico.sdk.capture

/** The location repository over the module's [LocationDataSource]. */
class DefaultLocationRepository(private val dataSource: LocationDataSource) : LocationRepository {
    override suspend fun load(): LocationInfo? = dataSource.getLocation()
}
