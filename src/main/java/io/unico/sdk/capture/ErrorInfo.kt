package io.unico.sdk.capture

/** An error as ErrorCallbackAdapter hands it from its [ErrorHandler] to its [ErrorInfoCallback]. */
interface ErrorInfo
