package io.unico.sdk.capture

/** Gives the base URL of the API the repositories send their requests to. */
fun interface BaseUrlProvider {

    fun baseUrl(): String

    /** The base URL under the name the data sources read it. */
    fun get(): String = baseUrl()
}
