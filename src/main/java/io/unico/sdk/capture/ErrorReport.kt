package io.unico.sdk.capture

/** A failed request handed to an [ErrorReporter]: the error, what it answered, and the request's fields. */
class ErrorReport(error: Throwable, response: ReportEntry, requests: List<ReportEntry>)
