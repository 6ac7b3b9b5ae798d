/*
 * Holds one named boolean setting as an immutable value.
 */
package io.unico.sdk.capture

/**
 * Equality and hashing compare both name and enabled.
 */
data class NamedFlag(
    val name: String,
    val enabled: Boolean
)
