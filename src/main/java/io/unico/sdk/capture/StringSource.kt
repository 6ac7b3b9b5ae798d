package io.unico.sdk.capture

interface StringSource {
    suspend fun fetch(): String?
}
