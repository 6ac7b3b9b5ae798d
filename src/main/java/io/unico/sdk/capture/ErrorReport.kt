package io.unico.sdk.capture

/** A failed request handed to an [ErrorReporter]: the error, what it answered, and the request's fields. */
class ErrorReport(val error: Throwable, val response: ReportEntry, val requests: List<ReportEntry>)
