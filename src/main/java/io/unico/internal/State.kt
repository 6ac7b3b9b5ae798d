package io.unico.internal

import com.google.gson.JsonElement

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

    /** Kinds of the network events MetricsInterceptor reports. */
    enum class EventType(val value: String) { REQUEST("request"), RESPONSE("response"), ERROR("error") }

    /** What MetricsInterceptor reports of a request or its response; [isAuthenticated] is the request's metrics header. */
    data class UserAuthMetadata(
        val path: String? = null,
        val httpMethod: String? = null,
        val isAuthenticated: String? = null,
        val dataExchanged: String? = null,
        val statusCode: Int? = null,
        val responseData: JsonElement? = null
    ) {
        /** A failed request: the server's error code and answer, and the HTTP status. */
        data class ErrorDetails(
            val isAuthenticated: String?,
            val errorCode: Int? = null,
            val body: JsonElement? = null,
            val httpCode: Int? = null
        )
    }

    /** Which certificate of the server's chain matched a pin, and where it stands in the chain. */
    data class Info(val certificateName: String?, val certificatePosition: String)

    data class Payload(
        val message: String? = null,
        val closureReason: ClosureReason? = null,
        val refID: Set<Int>? = null,
        val info: Info? = null,
        val metadata: UserAuthMetadata? = null,
        val errorDetails: UserAuthMetadata.ErrorDetails? = null
    ) {
        /** Why a liveness session was closed. */
        enum class ClosureReason
    }
}
