package io.unico.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName

/** A media file of a server folder, as the server lists it (UnicoApi.uploadMedia): its id there. */
class Media(
    @SerializedName("media_id") val mediaId: String
)
