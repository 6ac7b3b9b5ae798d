package io.unico.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName

/** The analysis server's answer to UnicoApi.createFolder: the new folder's id (the path's folder_id). */
class AddFolderResponse(
    @SerializedName("folder_id") val folderId: String
)
