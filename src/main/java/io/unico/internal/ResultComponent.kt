package io.unico.internal

import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.analysis.entity.RequestResult

/** Puts a request's folder, analysis results and uploaded media together into its [RequestResult]. */
internal class ResultComponent {
    fun result(folderId: String, results: List<AnalysisResult>, uploadedMediaIds: List<String>) =
        RequestResult(results, uploadedMediaIds, folderId)

    companion object {
        val instance = ResultComponent()
    }
}
