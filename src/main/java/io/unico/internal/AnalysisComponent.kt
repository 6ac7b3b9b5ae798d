package io.unico.internal

import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.OzForensicsService

/**
 * Runs each analysis of a request in the request's folder on the analysis server, reporting that analysis is running.
 * On-device and hybrid analyses need the on-device analyzer (OnDeviceAnalyzer, not in the build): [check] refuses them
 * before anything is sent.
 */
internal class AnalysisComponent {
    fun check(analyses: List<Analysis>) {
        analyses.firstOrNull { it.mode != Analysis.Mode.SERVER_BASED }?.let {
            throw OzException("${it.mode} analysis is not available")
        }
    }

    suspend fun analyze(
        service: OzForensicsService,
        folderId: String,
        analyses: List<Analysis>,
        onStatus: (AnalysisRequest.AnalysisStatus) -> Unit
    ): List<AnalysisResult> {
        if (analyses.isNotEmpty()) onStatus(AnalysisRequest.AnalysisStatus.RunningAnalysis)
        return analyses.map { service.analyze(folderId, it) }
    }

    companion object {
        val instance = AnalysisComponent()
    }
}
