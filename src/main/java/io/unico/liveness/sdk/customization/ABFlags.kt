/*
 * Holds optional settings read from JSON with Gson, where each property is bound to the key in its
 * SerializedName annotation and not to its own name, so disable_mediarecorder fills
 * disallowMultipleOutputs and encoders_disabled fills encodersBanned. The top-level class groups
 * plain switches with four nested records for attempt counts, recording, podium rules and camera
 * setup. A key absent from the payload leaves its property null, so callers must treat null as not
 * set.
 */
package io.unico.liveness.sdk.customization

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and Gson can use
 * it to start every missing field at null.
 */
data class ABFlags(
    @SerializedName("attempts_count")
    val attemptsCount: AttemptsCount? = null,

    @SerializedName("short_action_duration")
    val shortActionDuration: Int? = null,

    @SerializedName("log_level")
    val logLevel: String? = null,

    @SerializedName("record_settings")
    val recordSettings: RecordSettings? = null,

    @SerializedName("save_failed_align_video")
    val saveFailedAlignVideo: Boolean? = null,

    @SerializedName("save_failed_action_video")
    val saveFailedActionVideo: Boolean? = null,

    @SerializedName("disable_mediarecorder")
    val disallowMultipleOutputs: Boolean? = null,

    @SerializedName("optimize_semi_planar")
    val optimizeSemiPlanar: Boolean? = null,

    @SerializedName("send_best_shot")
    val sendBestShot: Boolean? = null,

    @SerializedName("send_ondevice_frames")
    val sendOnDeviceFrames: Boolean? = null,

    @SerializedName("podium_rules")
    val podiumRules: PodiumRules? = null,

    @SerializedName("camerax_enabled")
    val cameraXEnabled: Boolean? = null,

    @SerializedName("camera_configuration")
    val cameraConfiguration: CameraConfiguration? = null,

    @SerializedName("encoders_disabled")
    val encodersBanned: List<String>? = null,

    @SerializedName("renderscript_enabled")
    val renderScriptEnabled: Boolean? = null,

    @SerializedName("ignore_cryptlex_unknown_error")
    val ignoreCryptlexUnknownErrors: Boolean? = null

) {

    /**
     * Both counts are nullable, so a payload may give one without the other.
     */
    data class AttemptsCount(
        @SerializedName("common")
        val common: Int?,
        @SerializedName("single")
        val single: Int?
    )

    data class RecordSettings(
        @SerializedName("bitrate")
        val bitrate: Int?,
        @SerializedName("resolution")
        val resolution: Resolution?
    ) {
        /**
         * Width and height are non-null Int with no defaults, so Gson builds this without a
         * constructor and a missing key reads as 0.
         */
        data class Resolution(
            @SerializedName("width")
            val width: Int,
            @SerializedName("height")
            val height: Int
        )
    }

    data class PodiumRules(
        @SerializedName("version")
        val version: String,
        @SerializedName("base_64")
        val base64: String
    )

    /**
     * All four fields default to null, so a partial object leaves its unset fields null.
     */
    data class CameraConfiguration(
        @SerializedName("orientation")
        val orientation: Int? = null,
        @SerializedName("preview_rotation")
        val previewRotation: Int? = null,
        @SerializedName("native_nv")
        val nativeNV: Boolean? = null,
        @SerializedName("swap_uv")
        val swapUV: Boolean? = null
    )
}
