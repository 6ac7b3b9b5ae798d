package io.unico.sdk.capture

/** Where report entries are sent; null when it gives no answer. */
fun interface ReportSink {
    fun send(entries: ArrayList<ReportEntry>): Boolean?
}
