package io.unico.sdk.capture

/** Reads a configuration file from where [RequestParams] point and gives its JSON text (ConfigParser parses it). */
fun interface ConfigDataSource {
    fun execute(params: RequestParams): String
}
