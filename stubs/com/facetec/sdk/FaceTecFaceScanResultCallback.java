// Stand-in for the FaceTec SDK (not served anywhere): how a processor answers a finished scan.
package com.facetec.sdk;

public interface FaceTecFaceScanResultCallback {
    void proceedToNextStep(String scanResultBlob);

    void cancel();
}
