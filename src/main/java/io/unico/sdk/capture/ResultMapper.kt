package io.unico.sdk.capture

/** Maps the value an [AudioDataSource] answers with to a [MappedResult]. */
interface ResultMapper {
    fun map(value: Any): MappedResult
}
