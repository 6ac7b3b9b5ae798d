package io.unico.sdk.capture

/** Gives a string that may take a suspending read to get (AcessoBio reads it from a [StringSource]). */
interface StringProvider {
    suspend fun provide(): String?
}
