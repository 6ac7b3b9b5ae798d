package io.unico.sdk.capture

/**
 * What FaceScanProcessor hands its result handler beside the FaceTec result: the session id, the
 * timeout the scan ran under, and how many face scans and authentications its AuthFlow counted.
 */
data class CaptureResultInfo(
    val sessionId: String?,
    val timeoutSeconds: Int,
    val faceScanCount: Int,
    val authCount: Int,
)
