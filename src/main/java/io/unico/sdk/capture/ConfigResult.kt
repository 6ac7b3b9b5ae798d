package io.unico.sdk.capture

/** What ConfigParser gives back: the configuration it read, or why it could not. */
sealed class ConfigResult<out T> {

    class Success<out T>(value: T) : ConfigResult<T>()

    class Failed(error: ConfigError) : ConfigResult<Nothing>()
}
