/*
 * Builds a FaceScanPayload from a FaceTec session result, taking the first entry of each
 * audit-trail array.
 */
package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

object FaceScanPayloadMapper {
    @JvmStatic
    fun create(result: FaceTecSessionResult): FaceScanPayload {
        // An empty audit-trail array gives an empty string instead of failing.
        val auditTrail = result.auditTrailCompressedBase64.getOrNull(0) ?: ""
        val faceScan = result.faceScanBase64
        val lowQualityAuditTrail = result.lowQualityAuditTrailCompressedBase64.getOrNull(0) ?: ""
        return FaceScanPayload(auditTrail, faceScan, lowQualityAuditTrail)
    }
}
