package io.unico.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName

/**
 * An analysis as the analysis server answers UnicoApi.createAnalyses: its id, its verdict and score, and
 * a verdict for each of its source media, in the order they were sent.
 */
class AnalysesResponse(
    @SerializedName("analyse_id") val analyseId: String?,
    @SerializedName("resolution") val resolution: String,
    @SerializedName("confidence_score") val confidenceScore: Float?,
    @SerializedName("results_media") val resultsMedia: List<ResultMedia>?
) {
    class ResultMedia(
        @SerializedName("resolution") val resolution: String?,
        @SerializedName("confidence_score") val confidenceScore: Float?
    )
}
