package io.unico.sdk.capture

/** Checks the application info; null where it could not tell. */
fun interface ApplicationValidator {
    fun validate(input: ApplicationData): Boolean?
}

/** A check that could not tell counts as failed. */
internal fun bool(value: Boolean?): Boolean = value == true
