/*
 * Forwards each OzException it receives, whether it is invoked as a function or through
 * forwardError, to the optional StatusListener's onError, and drops the error when there is no
 * listener.
 */
package io.unico.liveness.sdk.network

import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException

/**
 * Wrapper for status sending, which forwards errors to [StatusListener]
 *
 */
internal class OzForensicsServiceErrorForwarder(
    private val listener: StatusListener<String>?
) : (OzException) -> Unit {

    override fun invoke(error: OzException) {
        forwardError(error)
    }

    fun forwardError(error: OzException) {
        listener?.onError(error)
    }
}
