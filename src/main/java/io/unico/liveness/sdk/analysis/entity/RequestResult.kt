package io.unico.liveness.sdk.analysis.entity

import io.unico.liveness.sdk.core.model.OzUploadResult

/** What an analysis request gave: each analysis's result, and its folder with the media uploaded there alone. */
data class RequestResult(
    val analysisResults: List<AnalysisResult>,
    val uploadResult: OzUploadResult
)
