package io.unico.sdk.capture

/**
 * What FaceScanProcessor hands its result handler beside the FaceTec result: the session id, the
 * timeout the scan ran under, and how many face scans and authentications its AuthFlow counted.
 */
class CaptureResultInfo(
    sessionId: String?,
    timeoutSeconds: Int,
    faceScanCount: Int,
    authCount: Int,
)
