package io.unico.sdk.capture

/** What ConfigParser gives back: the configuration it read, or why it could not. */
sealed class ConfigResult<out T> {

    class Success<out T>(private val value: T) : ConfigResult<T>() {
        fun value(): T = value
    }

    class Failed(private val error: ConfigError) : ConfigResult<Nothing>() {
        fun error(): ConfigError = error
    }
}
