package io.unico.sdk.capture

/** A capture report's summary, as the report puts it in its map form. */
interface ReportSummary {
    fun toMap(): Map<String, Any?>
}
