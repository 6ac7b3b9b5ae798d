package io.unico.sdk.capture

/** What a [ReportEncoder] encodes: the data, what it is for and how to encode it. */
class EncodeRequest(kind: Kind, mode: Mode, data: Map<Any, Any>) {

    enum class Kind {
        REPORT
    }

    enum class Mode {
        STANDARD
    }
}
