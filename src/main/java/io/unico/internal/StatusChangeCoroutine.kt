package io.unico.internal

import io.unico.liveness.sdk.analysis.AnalysisRequest

import kotlinx.coroutines.CoroutineScope

// Coroutine body that reports a status change to the listener
internal class StatusChangeCoroutine(
    private val listener: AnalysisRequest.AnalysisListener,
    private val status: AnalysisRequest.AnalysisStatus
) {
    suspend operator fun invoke(
        p1: CoroutineScope
    ) {
        listener.onStatusChange(status)
    }
}
