package io.unico.sdk.capture

/** Encodes the data of an [EncodeRequest] into the text a report entry carries. */
fun interface ReportEncoder {
    fun encode(request: EncodeRequest): String
}
