package io.unico.sdk.capture

import androidx.lifecycle.lifecycleScope
import io.unico.liveness.dorothy.presentation.DorothyActivity
import io.unico.liveness.sdk.core.model.OzAction
import kotlinx.coroutines.launch

/**
 * A liveness flow with up to [attempts] captures on [activity]: each captured attempt goes to the
 * host's verdict ([predict]); a refused one is offered again on the try-again screen while attempts
 * are left ([retryFlowUseCase] is told), and the flow ends at [callback] with the last event.
 */
class LivenessFlowRunner(
    private val activity: DorothyActivity,
    private val actions: List<OzAction>,
    private val callback: DorothyActivityCallback?,
    attempts: Int,
    private val predict: suspend (FlowEvent) -> PredictResult,
    private val onStatus: (Boolean) -> Unit,
    sdkKey: String,
    private val retryFlowUseCase: RetryFlowUseCase
) {
    private var attemptsLeft = attempts

    fun start() {
        attemptsLeft--
        SingleAttemptFlow.openLivenessScreen(activity, actions) { event -> onCaptured(event) }
    }

    private fun onCaptured(event: FlowEvent) {
        if (event !is FlowEvent.Captured) {
            callback?.finishFlow(event, null) { activity.finish() }
            return
        }
        activity.showPredictLoading()
        activity.lifecycleScope.launch {
            val result = predict(event)
            onStatus(result.approved)
            if (result.approved || attemptsLeft <= 0) {
                callback?.finishFlow(event, result) { activity.finish() }
            } else {
                activity.showTryAgainScreen {
                    retryFlowUseCase.onRetry(attemptsLeft)
                    start()
                }
            }
        }
    }
}
