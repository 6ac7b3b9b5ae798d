package io.unico.internal

import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.network.OzForensicsService

/** Runs each analysis of a request on the analysis server, reporting that analysis is running. */
internal class AnalysisComponent {
    suspend fun analyze(
        service: OzForensicsService,
        analyses: List<Analysis>,
        onStatus: (AnalysisRequest.AnalysisStatus) -> Unit
    ): List<AnalysisResult> {
        if (analyses.isNotEmpty()) onStatus(AnalysisRequest.AnalysisStatus.RunningAnalysis)
        return analyses.map { service.analyze(it) }
    }

    companion object {
        val instance = AnalysisComponent()
    }
}
