/*
 * Gson request body listing analyses, where each entry maps its Kotlin fields to snake_case JSON
 * keys.
 */
package io.unico.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName

data class AnalysesRequest(
    @SerializedName("analyses")
    val analyses: List<AnalyseRequest>
) {

    data class AnalyseRequest(
        @SerializedName("type")
        val type: String?,
        @SerializedName("meta_data")
        val metaData: Map<String, Any> = emptyMap(),
        @SerializedName("source_media")
        val sourceMedia: List<String>?,
        @SerializedName("params")
        val params: Map<String, Any> = emptyMap()
    )
}
