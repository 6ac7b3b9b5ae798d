package io.unico.sdk.capture

/** The face scan of a FaceTec session as the SDK sends it on: first audit-trail image, the scan, first low-quality image. */
data class FaceScanPayload(
    val auditTrail: String,
    val faceScan: String,
    val lowQualityAuditTrail: String,
)
