// Stand-in for the FaceTec SDK (not served anywhere): cancel button look.
package com.facetec.sdk;

public final class FaceTecCancelButtonCustomization {
    public enum ButtonLocation { TOP_LEFT }

    public int customImage;

    public void setLocation(ButtonLocation location) {
    }
}
