/*
 * Relays each analysis status, passed in as a function call, to the listener by launching a
 * coroutine on the main dispatcher that runs StatusChangeCoroutine.
 */
package io.unico.internal

import io.unico.liveness.sdk.analysis.AnalysisRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Forwards each status to the listener on the main dispatcher
internal class StatusForwardingLambda(private val listener: AnalysisRequest.AnalysisListener) : Function1<AnalysisRequest.AnalysisStatus, Unit> {
    override operator fun invoke(status: AnalysisRequest.AnalysisStatus) {
        // Each call builds a fresh scope on Dispatchers.Main, so onStatusChange runs on the main
        // thread whichever thread reported the status.
        CoroutineScope(Dispatchers.Main).launch {
            StatusChangeCoroutine(listener, status).invoke(this)
        }
    }
}
