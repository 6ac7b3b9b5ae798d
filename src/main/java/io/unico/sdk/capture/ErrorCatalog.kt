package io.unico.sdk.capture

import io.unico.liveness.sdk.core.OzLivenessResultCode

/** Why DorothyActivity's liveness flow could not run, as the liveness result codes give it. */
enum class ErrorCatalog(private val code: Int) {
    MissingActions(OzLivenessResultCode.NO_ACTIONS_ERROR),
    Unexpected(OzLivenessResultCode.ERROR);

    fun code(): Int = code
}
