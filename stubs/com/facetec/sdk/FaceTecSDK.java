// Stand-in for the FaceTec SDK (not served anywhere): the scan engine is absent, so the settings it is
// given go nowhere, initialization reports failure and nothing is ever initialized.
package com.facetec.sdk;

import android.content.Context;
import java.util.Map;

public final class FaceTecSDK {
    public interface InitializeCallback {
        void onCompletion(boolean successful);
    }

    private FaceTecSDK() {
    }

    public static void setAuditTrailType(FaceTecAuditTrailType type) {
    }

    public static void setMaxAuditTrailImages(FaceTecAuditTrailImagesToReturn images) {
    }

    public static void setDynamicStrings(Map<?, ?> strings) {
    }

    public static void setCustomization(FaceTecCustomization value) {
    }

    public static void setLowLightCustomization(FaceTecCustomization value) {
    }

    public static void setDynamicDimmingCustomization(FaceTecCustomization value) {
    }

    public static String createFaceTecAPIUserAgentString(String sessionId) {
        return "facetec-standin|" + android.os.Build.MODEL + "|" + sessionId;
    }

    public static void initializeInProductionMode(Context context, String productionKey, String deviceKeyIdentifier,
            String publicFaceScanEncryptionKey, InitializeCallback callback) {
        callback.onCompletion(false);
    }
}
