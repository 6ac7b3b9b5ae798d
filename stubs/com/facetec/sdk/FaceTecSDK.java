// Stand-in for the FaceTec SDK (not served anywhere): the scan engine is absent, so the looks it is
// given go nowhere.
package com.facetec.sdk;

public final class FaceTecSDK {
    private FaceTecSDK() {
    }

    public static void setCustomization(FaceTecCustomization value) {
    }

    public static void setLowLightCustomization(FaceTecCustomization value) {
    }

    public static void setDynamicDimmingCustomization(FaceTecCustomization value) {
    }
}
