/*
 * Starts a FaceTec face scan session as soon as an instance is built, passing itself as the scan
 * processor. When the SDK delivers a result, it is stored in the inherited sessionResult field,
 * the SDK callback is cancelled and onResult gets the result with fresh default session info.
 * Failures at launch or while forwarding go to onError with the same error code.
 */
package io.unico.sdk.capture

import android.content.Context
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult

internal class FaceScanSessionProcessor constructor(
    token: String,
    private val context: Context,
    private val onError: (CaptureError) -> Unit,
    private val onResult: (FaceTecSessionResult, SessionInfo) -> Unit
) : FaceTecFaceScanProcessor, SessionResultHolder() {

    init {
        // Running this from init means building the object is enough to start the session, and
        // this object reaches FaceTec before construction ends.
        launchSession(token)
    }

    companion object {
        @JvmStatic
        fun createSessionInfo(): SessionInfo = SessionInfo(SessionResultHolder.defaultStatus(), null, null, null)
    }

    @Suppress("TooGenericExceptionCaught")
    private fun launchSession(token: String) {
        try {
            FaceTecSessionActivity.createAndLaunchSession(context, this, token)
        } catch (exception: Exception) {
            onError(CaptureError.ErrorCode(37))
        }
    }

    fun sessionResult(): FaceTecSessionResult? = sessionResult

    override fun processSessionWhileFaceTecSDKWaits(
        result: FaceTecSessionResult,
        callback: FaceTecFaceScanResultCallback
    ) {

        // Stored before the try, so sessionResult() returns it even if cancel or onResult throws.
        sessionResult = result

        try {
            // Ends the FaceTec session and hands the result on to onResult.
            callback.cancel()
            onResult(result, createSessionInfo())
        }catch (e: Exception) {
            onError(CaptureError.ErrorCode(37))
        }
    }
}
