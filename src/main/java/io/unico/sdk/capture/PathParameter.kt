package io.unico.sdk.capture

/** A placeholder in a request's URL and the value that replaces it (UrlConnectionRequestExecutor). */
class PathParameter(private val key: String, private val value: String) {
    fun key(): String = key

    fun value(): String = value
}
