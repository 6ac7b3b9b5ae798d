package io.unico.internal

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.unico.liveness.sdk.customization.ABFlags
import io.unico.liveness.sdk.security.model.LicensePayload

/** One logged event: its kind ([type], a [Type.value] or an [EventType.key]), its [payload], and the session and contexts it belongs to. */
data class LogEvent(
    val id: String,
    val timestamp: Long,
    val type: String,
    val payload: Payload,
    val sessionId: String,
    val primaryContext: String?,
    val secondaryContext: String?
) {
    enum class Type(val value: String) { LOG("log"), CLOSURE("closure"), STATUS_CODES("status_codes"), SSL_PIN_MATCHED("ssl_pin_matched") }

    /** Kinds of the network events MetricsInterceptor reports, and of a liveness session's steps (LivenessController). */
    enum class EventType(val key: String) {
        REQUEST("request"), RESPONSE("response"), ERROR("error"),
        CAMERA_RESOLUTIONS("camera_resolutions"), SESSION_START("session_start"), ACTION_START("action_start"),
        ACTION_COMPLETE("action_complete"), ACTION_RESTART("action_restart"), ACTION_FAILED("action_failed"),
        ACTION_END("action_end"), MEDIA_CAPTURED("media_captured"), FAILED_VIDEO("failed_video")
    }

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
        val errorDetails: UserAuthMetadata.ErrorDetails? = null,
        val resolutions: List<String>? = null,
        val actions: List<String>? = null,
        val action: String? = null,
        val attempts: Attempts? = null,
        val trackerId: String? = null,
        val mode: String? = null,
        val features: List<String>? = null,
        val camera: Camera? = null,
        val deviceId: String? = null,
        val hasFlash: Boolean? = null,
        val sdk: SdkInfo? = null,
        val video: JsonObject? = null,
        val checksum: String? = null
    ) {
        /** Attempts left of one action ([singleLeft] of [single]) and of the whole session ([commonLeft] of [common]). */
        data class Attempts(val singleLeft: Int?, val single: Int?, val commonLeft: Int?, val common: Int?)

        /** The screen, preview and video sizes of a session's camera, its sensor size, focal lengths and fields of view. */
        data class Camera(
            val screen: Resolution,
            val preview: Resolution,
            val video: Resolution,
            val sensorSize: FloatPair?,
            val focalLengths: List<Float>,
            val fieldsOfView: List<FloatPair>?,
            val cameraIds: List<String>
        ) {
            data class Resolution(val width: Int, val height: Int)
            data class FloatPair(val first: Float, val second: Float)
        }

        /** How the SDK was set up for a session. */
        data class SdkInfo(
            val abFlags: ABFlags,
            val frontCamera: Boolean? = null,
            val options: LivenessOptions? = null,
            val license: LicensePayload? = null,
            val hasFlash: Boolean? = null,
            val customized: Boolean? = null,
            val locale: String? = null,
            val deviceId: String? = null
        )

        /** A recorded video: bitrate, duration, encoder, frame count, two values of its track's format, size in bytes. */
        data class VideoInfo(
            val bitrate: String?,
            val duration: String,
            val encoder: String?,
            val frameCount: Int,
            val formatValue: Int,
            val secondFormatValue: Int,
            val size: Long
        )

        /** Why a liveness session was closed. */
        enum class ClosureReason
    }
}
