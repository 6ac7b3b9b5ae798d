// Stand-in for the FaceTec SDK (not served anywhere): vocal guidance setting.
package com.facetec.sdk;

public final class FaceTecVocalGuidanceCustomization {
    public enum VocalGuidanceMode { NO_VOCAL_GUIDANCE }

    public VocalGuidanceMode mode;
}
