package io.unico.sdk.capture

/**
 * Forwards requests to the data source and maps a successful payload with the mapper,
 * passing failures through unchanged.
 */
internal class AudioRepositoryImpl internal constructor(
    private val dataSource: AudioDataSource,
    private val mapper: ResultMapper,
) : AudioRepository {

    override suspend fun request(
        audioBytes: String,
        audioFormat: RequestFormat,
        languages: List<String>,
    ): Outcome<MappedResult> {
        return when (val result =
            dataSource.request(audioBytes, audioFormat, languages)) {
            is Outcome.Success -> {
                val timer = mapper.map(result.value)
                Outcome.Success(timer)
            }

            is Outcome.Failure -> {
                val timer = Outcome.Failure(result.error)
                timer
            }
        }
    }
}
