/*
 * Mirrors the config file's three top-level objects and the objects nested in them. Gson fills the
 * fields by their SerializedName keys and leaves any missing object or field null, which is why
 * every property is nullable.
 */
package com.privora.acessobio_android.onboarding.models

import com.google.gson.annotations.SerializedName

/**
 * The project config file in the app's assets, as Gson reads it.
 */
data class AcessoBioConfigJson(
    @SerializedName("project_info") val projectInfo: ProjectInfo?,
    @SerializedName("client_info") val clientInfo: ClientInfo?,
    @SerializedName("host_info") val hostInfo: HostInfo?
) {
    data class ProjectInfo(
        @SerializedName("project_number") val projectNumber: String?,
        @SerializedName("project_id") val projectId: String?
    )

    data class ClientInfo(
        @SerializedName("mobilesdk_app_id") val mobilesdkAppId: String?,
        @SerializedName("android_client_info") val androidClientInfo: AndroidClientInfo?
    )

    data class AndroidClientInfo(
        @SerializedName("package_name") val packageName: String?
    )

    /**
     * The file nests a "host_info" string inside the "host_info" object.
     */
    data class HostInfo(
        @SerializedName("host_info") val hostInfo: String?,
        @SerializedName("host_key") val hostKey: String?
    )
}
