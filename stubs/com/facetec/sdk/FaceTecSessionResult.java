// Stand-in for the FaceTec SDK (not served anywhere): the outcome of a face-scan session.
package com.facetec.sdk;

public final class FaceTecSessionResult {
    private final FaceTecSessionStatus status;
    public final String faceScanBase64;
    public final String[] auditTrailCompressedBase64;
    public final String[] lowQualityAuditTrailCompressedBase64;
    private final String sessionId;

    public FaceTecSessionResult(FaceTecSessionStatus status, String faceScanBase64,
            String[] auditTrailCompressedBase64, String[] lowQualityAuditTrailCompressedBase64) {
        this(status, faceScanBase64, auditTrailCompressedBase64, lowQualityAuditTrailCompressedBase64, null);
    }

    public FaceTecSessionResult(FaceTecSessionStatus status, String faceScanBase64,
            String[] auditTrailCompressedBase64, String[] lowQualityAuditTrailCompressedBase64, String sessionId) {
        this.sessionId = sessionId;
        this.status = status;
        this.faceScanBase64 = faceScanBase64;
        this.auditTrailCompressedBase64 = auditTrailCompressedBase64;
        this.lowQualityAuditTrailCompressedBase64 = lowQualityAuditTrailCompressedBase64;
    }

    public FaceTecSessionStatus getStatus() {
        return status;
    }

    public String getFaceScanBase64() {
        return faceScanBase64;
    }

    public String[] getAuditTrailCompressedBase64() {
        return auditTrailCompressedBase64;
    }

    public String[] getLowQualityAuditTrailCompressedBase64() {
        return lowQualityAuditTrailCompressedBase64;
    }

    public String getSessionId() {
        return sessionId;
    }
}
