// Stand-in for the FaceTec SDK (not served anywhere): receives the result of a face-scan session.
package com.facetec.sdk;

public interface FaceTecFaceScanProcessor {
    void processSessionWhileFaceTecSDKWaits(FaceTecSessionResult result, FaceTecFaceScanResultCallback callback);
}
