package io.unico.sdk.capture

/** What a [ReportEncoder] encodes: the data, what it is for and how to encode it. */
class EncodeRequest(val kind: Kind, val mode: Mode, val data: Map<Any, Any>) {

    enum class Kind {
        REPORT
    }

    enum class Mode {
        STANDARD
    }
}
