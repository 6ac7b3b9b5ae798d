/*
 * Logs every callback into one list to check the order of calls FaceScanSessionLauncher makes.
 * Building the launcher already starts a session that reports UNKNOWN_INTERNAL_ERROR, so that
 * status is logged before the test's own session is processed.
 */
package io.unico.sdk.capture

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** FaceScanSessionLauncher (FaceTecActivity's IntegrationsProcessor): the scan is not processed here. */
@RunWith(RobolectricTestRunner::class)
class FaceScanSessionLauncherTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun theSessionIsCancelledAndItsResultHandedOnAndAFailedHandOnIsAnError() {
        val got = mutableListOf<Any>()
        // launched as FaceTecActivity launches it: the FaceTec stand-in ends the session at once
        val launcher = FaceScanSessionLauncher("token", context, { got += it.status }, { got += "error" })
        val callback = object : FaceTecFaceScanResultCallback {
            override fun proceedToNextStep(scanResultBlob: String) { got += "proceed" }
            override fun cancel() { got += "cancel" }
        }
        val result = FaceTecSessionResult(FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, "scan", arrayOf("a"), arrayOf("l"))
        // The expected order shows the launcher cancels the FaceTec callback first and hands the
        // result on afterwards; proceedToNextStep is not called.
        launcher.processSessionWhileFaceTecSDKWaits(result, callback)
        assertEquals(listOf<Any>(FaceTecSessionStatus.UNKNOWN_INTERNAL_ERROR, "cancel", FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY), got)

        got.clear()
        // Here the result handler throws during construction; the launcher calls the error lambda
        // once and the exception does not escape.
        FaceScanSessionLauncher("token", context, { throw IllegalStateException("host failed") }, { got += "error" })
        assertEquals(listOf("error"), got)
    }
}
