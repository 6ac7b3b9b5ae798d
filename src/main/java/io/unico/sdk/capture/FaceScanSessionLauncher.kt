/*
 * Opens a FaceTec face-scan session on construction, then, when the SDK returns a scan, cancels
 * its processing and hands the result to onResult; exceptions go to onError instead.
 */
package io.unico.sdk.capture

import android.content.Context
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult

class FaceScanSessionLauncher(
    sessionToken: String,
    private val context: Context,
    private val onResult: (FaceTecSessionResult) -> Unit,
    private val onError: () -> Unit
) : FaceTecFaceScanProcessor {

    /**
     * Constructing the object is enough to start the session, since launchSession is private.
     */
    init {
        launchSession(sessionToken)
    }

    private fun launchSession(sessionToken: String) {
        try {
            FaceTecSessionActivity.createAndLaunchSession(context, this, sessionToken)
        } catch (e: Exception) {
            onError.invoke()
        }
    }

    override fun processSessionWhileFaceTecSDKWaits(
        result: FaceTecSessionResult,
        callback: FaceTecFaceScanResultCallback
    ) {
        try {
            // The scan is not processed here; the session is cancelled and the result handed on.
            callback.cancel()
            // Runs only after cancel succeeds; if cancel throws, onError fires and no result is
            // delivered.
            deliverResult(result)
        } catch (e: Exception) {
            onError.invoke()
        }
    }

    private fun deliverResult(result: FaceTecSessionResult) {
        onResult.invoke(result)
    }
}
