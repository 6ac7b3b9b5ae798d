/*
 * Declares a generic one-method conversion from an input type to an output type.
 */
package io.unico.sdk.capture

interface ValueMapper<I, O> {
    fun map(o: I): O
}
