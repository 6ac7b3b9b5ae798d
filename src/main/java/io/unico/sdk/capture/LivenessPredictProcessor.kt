/*
 * Construction launches the first FaceTec session, and FaceTec then calls
 * processSessionWhileFaceTecSDKWaits with each result. A completed scan is judged on a coroutine
 * by askVerdict, which either goes on or cancels and launches another session. Any other status is
 * tallied and ends the flow at once. The counters make up livenessData, which is passed along with
 * each onResult call.
 */
package io.unico.sdk.capture

import android.content.Context
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A FaceTec liveness session of up to [attempts] scans (the activity's predict mode): each completed
 * scan goes to the host's verdict ([predict]); a refused one is scanned again while attempts are
 * left ([retryFlowUseCase] is told), and the flow ends at [onResult] with the last session result.
 */
internal class LivenessPredictProcessor(
    private val token: String,
    private val context: Context,
    attempts: Int,
    private val predict: suspend (FaceScanPayload) -> PredictPayloadResult,
    private val onError: (CaptureError) -> Unit,
    private val onStatus: (Boolean) -> Unit,
    private val onResult: (FaceTecSessionResult, SessionInfo) -> Unit,
    sdkKey: String,
    private val retryFlowUseCase: RetryFlowUseCase,
    private val resultMapper: FaceScanPayloadMapper,
) : FaceTecFaceScanProcessor, CoroutineScope {
    /**
     * Launched coroutines run on Dispatchers.IO, so askVerdict calls predict, onStatus and
     * onResult off the main thread.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.IO

    /**
     * Counted down by each launchSession. Once it is 0 or below, a refused verdict still ends the
     * flow. For example, attempts 2 starts at 1 after the first launch and reaches 0 after one
     * retry, so there are at most two scans.
     */
    private var attemptsLeft = attempts
    private var result: FaceTecSessionResult? = null
    private var cancelCount = 0
    private var errorCount = 0
    private var timeoutCount = 0
    private var retryCount = 0

    /**
     * The first session starts during construction, so the first scan is counted against attempts
     * before any caller can act.
     */
    init {
        launchSession()
    }

    fun sessionResult(): FaceTecSessionResult? = result

    fun livenessData(): SessionInfo = SessionInfo(cancelCount, errorCount, timeoutCount, retryCount)

    private fun launchSession() {
        attemptsLeft--
        try {
            FaceTecSessionActivity.createAndLaunchSession(context, this, token)
        } catch (e: Exception) {
            // A failed launch reports error code 37 through onError, onResult is not called, and
            // the attempt stays counted.
            onError(CaptureError.ErrorCode(37))
        }
    }

    override fun processSessionWhileFaceTecSDKWaits(result: FaceTecSessionResult, callback: FaceTecFaceScanResultCallback) {
        // Kept so that sessionResult() gives the latest session result, whatever its status was.
        this.result = result
        when (result.status) {
            FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY -> {
                // The return skips the cancel below, and callback waits until askVerdict either
                // goes on or cancels.
                launch { askVerdict(result, callback) }
                return
            }
            FaceTecSessionStatus.USER_CANCELLED,
            FaceTecSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON,
            FaceTecSessionStatus.USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT -> cancelCount++
            FaceTecSessionStatus.TIMEOUT -> timeoutCount++
            else -> errorCount++
        }
        // Any status other than completion cancels the session and ends the flow without a retry,
        // however many attempts are left.
        callback.cancel()
        onResult(result, livenessData())
    }

    private suspend fun askVerdict(result: FaceTecSessionResult, callback: FaceTecFaceScanResultCallback) {
        val verdict = predict(resultMapper.create(result))
        onStatus(verdict.isValid)
        // The last allowed scan is handed on with its scanResultBlob even when it is refused.
        if (verdict.isValid || attemptsLeft <= 0) {
            callback.proceedToNextStep(verdict.scanResultBlob)
            onResult(result, livenessData())
        } else {
            callback.cancel()
            // Counts refused scans that lead to a new session, and retryFlowUseCase is told how
            // many attempts are left.
            retryCount++
            retryFlowUseCase.onRetry(attemptsLeft)
            launchSession()
        }
    }
}
