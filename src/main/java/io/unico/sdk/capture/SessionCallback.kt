/*
 * Relays authFlow events for one scan back to the FaceTec result callback and the handlers on the
 * processor, holding that scan's result and SDK callback.
 */
package io.unico.sdk.capture

import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionResult

internal class SessionCallback(private val c: FaceScanProcessor, private val r: FaceTecSessionResult, private val cb: FaceTecFaceScanResultCallback) : AuthFlowListener {
    override fun getFacetecAuditTrail(): List<String> = r.auditTrailCompressedBase64.toList()

    /**
     * Suspends while the processor's dataLoader runs on a request mapped from the stored scan
     * result.
     */
    override suspend fun getAuthData(): AuthData = c.dataLoader(SessionResultMapper.toAuthDataRequest(r))

    override fun onUserShouldConfirmAuthWithFaceTec(response: AuthResponse) {
        cb.proceedToNextStep(response.payload().scanResultBlob())
    }

    /**
     * Cancels the SDK step first, then reports the result with counts read at that moment.
     */
    override fun onCancelled() = cb.cancel().also { c.resultHandler(r, c.buildResultInfo()) }

    /**
     * Reports the error before cancelling the SDK callback.
     */
    override fun onUserClosedApp(error: AuthError) = c.errorHandler(CaptureError.ErrorCode(37)).also { cb.cancel() }

    override fun onUserConfirmedOTPCode(nonFatal: Boolean) = c.statusHandler(nonFatal)

    override fun onCompleted() = Unit
}
