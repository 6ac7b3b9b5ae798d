package io.unico.liveness.sdk.exceptions

/**
 * Error of the liveness SDK; [apiErrorCode] is the analysis server's error code when it sent one.
 */
open class OzException @JvmOverloads constructor(
    message: String?,
    cause: Throwable? = null,
    val apiErrorCode: Int? = null
) : Exception(message, cause)
