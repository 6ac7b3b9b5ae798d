package io.unico.internal

/** One logged event: its kind ([type], a [Type.value]), its [payload], and the session and contexts it belongs to. */
data class State(
    val id: String,
    val timestamp: Long,
    val type: String,
    val payload: Payload,
    val sessionId: String,
    val primaryContext: String?,
    val secondaryContext: String?
) {
    enum class Type(val value: String) { LOG("log"), CLOSURE("closure"), STATUS_CODES("status_codes"), SSL_PIN_MATCHED("ssl_pin_matched") }

    /** Which certificate of the server's chain matched a pin, and where it stands in the chain. */
    data class Info(val certificateName: String?, val certificatePosition: String)

    data class Payload(
        val message: String? = null,
        val closureReason: ClosureReason? = null,
        val refID: Set<Int>? = null,
        val info: Info? = null
    ) {
        /** Why a liveness session was closed. */
        enum class ClosureReason
    }
}
