// Stand-in for the FaceTec SDK (not served anywhere): the outcome of a face-scan session.
package com.facetec.sdk;

public final class FaceTecSessionResult {
    private final FaceTecSessionStatus status;
    public final String faceScanBase64;
    public final String[] auditTrailCompressedBase64;
    public final String[] lowQualityAuditTrailCompressedBase64;

    public FaceTecSessionResult(FaceTecSessionStatus status, String faceScanBase64,
            String[] auditTrailCompressedBase64, String[] lowQualityAuditTrailCompressedBase64) {
        this.status = status;
        this.faceScanBase64 = faceScanBase64;
        this.auditTrailCompressedBase64 = auditTrailCompressedBase64;
        this.lowQualityAuditTrailCompressedBase64 = lowQualityAuditTrailCompressedBase64;
    }

    public FaceTecSessionStatus getStatus() {
        return status;
    }

    // The engine is absent: no session ever gets an id.
    public String getSessionId() {
        return null;
    }
}
