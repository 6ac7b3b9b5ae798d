/*
 * Defines a Gson-serialisable record for one captured media item: each constructor value is
 * written under its @SerializedName key, and only hash and phoneInfo may be null.
 */
package io.unico.internal

import com.google.gson.annotations.SerializedName

class MediaPayload(
    @SerializedName("hash")
    private val hash: String?,
    @SerializedName("iat")
    private val iat: Long,
    @SerializedName("tags")
    private val tags: List<String>,
    @SerializedName("front_camera")
    private val frontCamera: Boolean,
    @SerializedName("phone_info")
    private val phoneInfo: EventPayload.SdkData.DeviceInfo?,
    @SerializedName("event_session_id")
    private val eventSessionId: String,
    @SerializedName("media_meta_data")
    private val mediaMetaData: Map<String, String>
)
