/*
 * Runs one FaceTec face-scan session and routes the scan the SDK hands back. Building the
 * processor sets the auth timeout and launches the session at once. A session that did not
 * complete successfully is cancelled and reported straight to resultHandler. A successful one
 * starts authFlow on a coroutine, with a SessionCallback that carries the scan result and the SDK
 * callback, so later auth events can answer the SDK. Errors thrown while launching the session or
 * handling the scan go to errorHandler.
 */
package io.unico.sdk.capture

import android.content.Context
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class FaceScanProcessor private constructor(
    sessionId: String,
    private val context: Context,
    private val timeoutSeconds: Int,
    internal val dataLoader: suspend (AuthDataRequest) -> AuthData,
    internal val errorHandler: (CaptureError) -> Unit,
    internal val statusHandler: (nonFatal: Boolean) -> Unit,
    internal val resultHandler: (FaceTecSessionResult, CaptureResultInfo) -> Unit,
    private val sessionToken: String,
    private val authFlow: AuthFlow,
    private val resultMapper: SessionResultMapper,
    private val jobContext: CoroutineDispatcher = Dispatchers.IO,
) : SessionResultHolder(), FaceTecFaceScanProcessor, CoroutineScope {
    /**
     * Holds only the dispatcher, which is IO by default, so each launch runs there without a
     * shared parent Job.
     */
    override val coroutineContext: CoroutineContext get() = jobContext

    init {
        // Runs before launchSession, so the timeout is in place before the SDK can deliver a scan.
        authFlow.configureTimeout(timeoutSeconds)
        // The FaceTec session is started as soon as the processor is built.
        launchSession(sessionId)
    }

    override fun processSessionWhileFaceTecSDKWaits(result: FaceTecSessionResult, callback: FaceTecFaceScanResultCallback) {
        // Stored so that currentResult and buildResultInfo can read it later, on both the success
        // and cancel paths.
        sessionResult = result
        val isSuccess = result.status == FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY
        try {
            // Any status other than SESSION_COMPLETED_SUCCESSFULLY cancels the SDK callback before
            // reporting the result, so the result handler sees a closed session.
            if (isSuccess) launchAuthFlow(result, callback) else callback.cancel().also { finishWith(result) }
        } catch (err: Exception) {
            errorHandler(CaptureError.ErrorCode(37))
        }
    }

    private fun launchAuthFlow(result: FaceTecSessionResult, callback: FaceTecFaceScanResultCallback): Job = launch(coroutineContext) {
        authFlow.startAuthentication(sessionToken, SessionCallback(this@FaceScanProcessor, result, callback))
    }

    private fun launchSession(sessionToken: String) = try {
        FaceTecSessionActivity.createAndLaunchSession(context, this, sessionToken)
    } catch (err: Exception) {
        errorHandler(CaptureError.ErrorCode(37))
    }

    fun currentResult() = sessionResult

    private fun finishWith(result: FaceTecSessionResult) = resultHandler(result, buildResultInfo())

    /**
     * The session id is null if no scan has been stored yet, and both counts are read from
     * authFlow at the moment of the call.
     */
    fun buildResultInfo() = CaptureResultInfo(
        sessionResult?.sessionId,
        timeoutSeconds,
        authFlow.faceScanCount(),
        authFlow.authCount(),
    )
}
