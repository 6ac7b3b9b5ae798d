package io.unico.sdk.capture

/** Checks a camera id; null where it could not tell. */
fun interface IdValidator {
    fun validate(input: String): Boolean?
}
