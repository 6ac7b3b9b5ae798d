package io.unico.sdk.capture

/** Checks the attribution source; null where it could not tell. */
fun interface AttributionValidator {
    fun validate(input: AttributionData): Boolean?
}
