package io.unico.internal

import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.OzForensicsService

/**
 * Runs each analysis of a request on the analysis server, reporting that analysis is running. On-device and hybrid
 * analyses need the on-device analyzer (OnDeviceAnalyzer, not in the build): they are refused before any analysis is sent.
 */
internal class AnalysisComponent {
    suspend fun analyze(
        service: OzForensicsService,
        analyses: List<Analysis>,
        onStatus: (AnalysisRequest.AnalysisStatus) -> Unit
    ): List<AnalysisResult> {
        analyses.firstOrNull { it.mode != Analysis.Mode.SERVER_BASED }?.let {
            throw OzException("${it.mode} analysis is not available")
        }
        if (analyses.isNotEmpty()) onStatus(AnalysisRequest.AnalysisStatus.RunningAnalysis)
        return analyses.map { service.analyze(it) }
    }

    companion object {
        val instance = AnalysisComponent()
    }
}
