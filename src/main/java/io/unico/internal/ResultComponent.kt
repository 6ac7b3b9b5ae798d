package io.unico.internal

import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.analysis.entity.RequestResult

/** Puts a request's analysis results and uploaded media together into its [RequestResult]. */
internal class ResultComponent {
    fun result(request: AnalysisRequest, results: List<AnalysisResult>, uploadedMediaIds: List<String>) =
        RequestResult(results, uploadedMediaIds, request.folderId)

    companion object {
        val instance = ResultComponent()
    }
}
