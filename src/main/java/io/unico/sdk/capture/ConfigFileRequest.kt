package io.unico.sdk.capture

/**
 * What ConfigParser is asked to read: the configuration file's request spec (its endpoint).
 * Another type than [ConfigRequest], the remote-config request body the API sends.
 */
fun interface ConfigFileRequest {
    fun config(): RequestSpec
}
