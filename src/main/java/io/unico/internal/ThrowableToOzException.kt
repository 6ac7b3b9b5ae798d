/*
 * Provides a shared function that wraps any Throwable in an OzException, keeping its message and
 * the original as cause.
 */
package io.unico.internal

import io.unico.liveness.sdk.exceptions.OzException

internal class ThrowableToOzException {
    companion object {
        @JvmField
        val INSTANCE: (Throwable) -> OzException = fun(throwable: Throwable): OzException {
            return OzException(throwable.message, throwable)
        }
    }
}
