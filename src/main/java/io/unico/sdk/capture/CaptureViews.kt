/*
 * Converts a nullable FaceTec session result into the capture module's own CaptureResult. A
 * completed session becomes a Success holding a FaceScanPayload made from the scan and the first
 * entry of each audit-trail list. Every other status, and a null result, becomes a Failure with a
 * numeric code in the bands 20–21, 30–38, 40–42, 50 and 61, with 70 for anything else.
 */
package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus

/** Maps a FaceTec session result to a [CaptureResult]; every status but a completed session becomes an error code. */
fun FaceTecSessionResult?.toCaptureView(): CaptureResult = when (this?.status) {
    // The `this!!` here cannot throw: a null receiver makes `this?.status` null, and null only
    // matches the else branch.
    FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY -> this!!.buildSessionView()
    FaceTecSessionStatus.SESSION_UNSUCCESSFUL -> CaptureResult.Failure(20)
    FaceTecSessionStatus.CAMERA_INITIALIZATION_ISSUE -> CaptureResult.Failure(21)
    FaceTecSessionStatus.LOCKED_OUT -> CaptureResult.Failure(30)
    FaceTecSessionStatus.REVERSE_PORTRAIT_NOT_ALLOWED -> CaptureResult.Failure(31)
    FaceTecSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED -> CaptureResult.Failure(32)
    FaceTecSessionStatus.NON_PRODUCTION_MODE_KEY_INVALID -> CaptureResult.Failure(33)
    FaceTecSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED -> CaptureResult.Failure(34)
    FaceTecSessionStatus.ENCRYPTION_KEY_INVALID -> CaptureResult.Failure(35)
    FaceTecSessionStatus.CAMERA_PERMISSION_DENIED -> CaptureResult.Failure(36)
    FaceTecSessionStatus.UNKNOWN_INTERNAL_ERROR -> CaptureResult.Failure(37)
    FaceTecSessionStatus.MISSING_GUIDANCE_IMAGES -> CaptureResult.Failure(38)
    FaceTecSessionStatus.USER_CANCELLED -> CaptureResult.Failure(40)
    FaceTecSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON -> CaptureResult.Failure(41)
    FaceTecSessionStatus.USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT -> CaptureResult.Failure(42)
    // Any status without its own branch falls through to the else branch and gets code 70, the
    // same code a null result gets.
    FaceTecSessionStatus.CONTEXT_SWITCH -> CaptureResult.Failure(50)
    FaceTecSessionStatus.TIMEOUT -> CaptureResult.Failure(61)
    else -> CaptureResult.Failure(70)
}

/**
 * Both audit-trail lists must be non-empty, because index 0 of an empty list throws
 * IndexOutOfBoundsException instead of producing a Failure.
 */
private fun FaceTecSessionResult.buildSessionView(): CaptureResult {
    val menu = FaceScanPayload(
        auditTrailCompressedBase64[0],
        faceScanBase64,
        lowQualityAuditTrailCompressedBase64[0],
    )
    return CaptureResult.Success(menu)
}
