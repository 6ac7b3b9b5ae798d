package io.unico.sdk.capture

/** Where a request executor reports the requests that failed (UrlConnectionRequestExecutor). */
fun interface ErrorReporter {
    fun report(report: ErrorReport)
}
