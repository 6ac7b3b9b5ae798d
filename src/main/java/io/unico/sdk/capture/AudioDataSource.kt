package io.unico.sdk.capture

/**
 * Where [AudioRepositoryImpl] sends its requests. No line names the type of its answer's
 * value, which a [ResultMapper] maps.
 */
interface AudioDataSource {
    suspend fun request(
        audioBytes: String,
        audioFormat: RequestFormat,
        languages: List<String>,
    ): Outcome<Any>
}
