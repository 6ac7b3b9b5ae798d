package io.unico.sdk.capture

/** A completed face-scan session's data: its first audit-trail image, the face scan and its first low-quality audit-trail image. */
data class SessionScanData(
    val auditTrail: String,
    val faceScan: String,
    val lowQualityAuditTrail: String,
)
