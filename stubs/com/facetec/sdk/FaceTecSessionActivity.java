// Stand-in for the FaceTec SDK (not served anywhere): the scan engine is absent, so every session
// ends at once, unsuccessfully, and the processor gets that result as the real SDK would hand it.
package com.facetec.sdk;

import android.content.Context;

public final class FaceTecSessionActivity {
    private FaceTecSessionActivity() {
    }

    public static void createAndLaunchSession(Context context, FaceTecFaceScanProcessor processor, String sessionToken) {
        FaceTecSessionResult result = new FaceTecSessionResult(
                FaceTecSessionStatus.UNKNOWN_INTERNAL_ERROR, "", new String[0], new String[0]);
        processor.processSessionWhileFaceTecSDKWaits(result, new FaceTecFaceScanResultCallback() {
            @Override
            public void proceedToNextStep(String scanResultBlob) {
            }

            @Override
            public void cancel() {
            }
        });
    }
}
