package io.unico.sdk.capture

/** Where DorothyActivity reports the errors of its flow. */
fun interface StackTraceReporter {
    fun report(details: ErrorDetails)
}
