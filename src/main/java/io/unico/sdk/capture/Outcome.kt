package io.unico.sdk.capture

/** The result of an operation: its value, or the error it failed with. */
sealed class Outcome<out T> {

    class Success<out T>(val value: T) : Outcome<T>()

    class Failure(val error: Any) : Outcome<Nothing>()
}
