package io.unico.internal

import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.analysis.entity.RequestResult
import io.unico.liveness.sdk.core.model.OzUploadResult
import io.unico.liveness.sdk.network.model.Media

/** Puts a request's analysis results, and its folder with the media uploaded there (an [OzUploadResult]), into its [RequestResult]. */
internal class ResultComponent {
    fun result(folderId: String, results: List<AnalysisResult>, uploaded: List<Media>) =
        RequestResult(results, OzUploadResult(folderId, uploaded))

    companion object {
        val instance = ResultComponent()
    }
}
