/*
 * Builds FaceTec session results that differ only in status, passes each through toCaptureView,
 * and reads back either the Success payload or the Failure code.
 */
package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import org.junit.Assert.assertEquals
import org.junit.Test

/** How a FaceTec session's end becomes the capture's [CaptureResult] (toCaptureView). */
class CaptureViewsTest {

    /**
     * Every session shares the same scan string and two-entry audit arrays, so only the status
     * changes what toCaptureView returns.
     */
    private fun session(status: FaceTecSessionStatus) =
        FaceTecSessionResult(status, "scan", arrayOf("audit1", "audit2"), arrayOf("low1", "low2"))

    @Test
    fun aCompletedSessionCarriesTheScanAndFirstImagesAndOtherEndsTheirErrorCodes() {
        val result = session(FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY).toCaptureView()
        // The payload takes the first entry of each array (audit1 and low1, never audit2 or low2)
        // plus the scan string.
        assertEquals(FaceScanPayload("audit1", "scan", "low1"), (result as CaptureResult.Success).value)
        assertEquals(40, (session(FaceTecSessionStatus.USER_CANCELLED).toCaptureView() as CaptureResult.Failure).code)
        assertEquals(61, (session(FaceTecSessionStatus.TIMEOUT).toCaptureView() as CaptureResult.Failure).code)
        // A null result, which has no status at all, still maps to a Failure, with code 70.
        assertEquals(70, ((null as FaceTecSessionResult?).toCaptureView() as CaptureResult.Failure).code)
    }
}
