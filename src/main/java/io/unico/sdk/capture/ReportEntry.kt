package io.unico.sdk.capture

/** One reported value under its key (AttributionReporter sends the encoded metadata, the injection loader a description). */
class ReportEntry(key: String, value: String)
