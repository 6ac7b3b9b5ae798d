package io.unico.liveness.sdk.exceptions

/**
 * Error of the liveness SDK; [apiErrorCode] is the code of the analysis server's refusal: the error code its
 * answer names, else its HTTP status.
 */
open class OzException @JvmOverloads constructor(
    message: String?,
    cause: Throwable? = null,
    val apiErrorCode: Int? = null
) : Exception(message, cause)
