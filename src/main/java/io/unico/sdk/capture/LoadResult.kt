package io.unico.sdk.capture

/** What a loader gives back: the loaded value. */
sealed class LoadResult<out T> {

    class Success<out T>(private val value: T) : LoadResult<T>() {
        fun value(): T = value
    }
}
