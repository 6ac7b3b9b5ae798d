package io.unico.sdk.capture

/** Maps an api key into the data of a load request (LoadUseCase). */
fun interface RequestMapper {
    fun toMap(apiKey: String?): Map<String, Any?>
}
