// Stand-in for the FaceTec SDK (not served anywhere): holds the settings it is given; the scan engine
// is absent, so initialization reports failure and nothing is ever initialized.
package com.facetec.sdk;

import android.content.Context;
import java.util.Map;

public final class FaceTecSDK {
    public interface InitializeCallback {
        void onCompletion(boolean successful);
    }

    private static FaceTecAuditTrailType auditTrailType;
    private static FaceTecAuditTrailImagesToReturn maxAuditTrailImages;
    private static Map<?, ?> dynamicStrings;
    private static FaceTecCustomization customization;
    private static FaceTecCustomization lowLightCustomization;
    private static FaceTecCustomization dynamicDimmingCustomization;

    private FaceTecSDK() {
    }

    public static void setAuditTrailType(FaceTecAuditTrailType type) {
        auditTrailType = type;
    }

    public static void setMaxAuditTrailImages(FaceTecAuditTrailImagesToReturn images) {
        maxAuditTrailImages = images;
    }

    public static void setDynamicStrings(Map<?, ?> strings) {
        dynamicStrings = strings;
    }

    public static void setCustomization(FaceTecCustomization value) {
        customization = value;
    }

    public static void setLowLightCustomization(FaceTecCustomization value) {
        lowLightCustomization = value;
    }

    public static void setDynamicDimmingCustomization(FaceTecCustomization value) {
        dynamicDimmingCustomization = value;
    }

    public static String createFaceTecAPIUserAgentString(String sessionId) {
        return "facetec-standin|" + android.os.Build.MODEL + "|" + sessionId;
    }

    public static void initializeInProductionMode(Context context, String productionKey, String deviceKeyIdentifier,
            String publicFaceScanEncryptionKey, InitializeCallback callback) {
        callback.onCompletion(false);
    }
}
