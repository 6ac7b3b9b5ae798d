package io.unico.sdk.capture

/** Loads a result; true where there is one (SessionResultProvider gives the session's). */
interface ResultUseCase {
    fun load(): Boolean
}
