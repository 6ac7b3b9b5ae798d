package io.unico.liveness.sdk.analysis.entity

/** What an analysis request gave: each analysis's result, and the server ids of the media uploaded alone. */
data class RequestResult(
    val analysisResults: List<AnalysisResult>,
    val uploadedMediaIds: List<String>,
    val folderId: String?
)
