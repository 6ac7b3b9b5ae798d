package io.unico.sdk.capture

/** An item of a capture report, as the report puts it in its map form. */
interface ReportItem {
    fun toMap(): Map<String, Any?>
}
