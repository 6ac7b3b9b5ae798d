package io.unico.sdk.capture

/** Sends recorded audio for a request and gives the mapped result ([AudioRepositoryImpl] is one). */
interface AudioRepository {
    suspend fun request(
        audioBytes: String,
        audioFormat: RequestFormat,
        languages: List<String>,
    ): Outcome<MappedResult>
}
