// Stand-in for the FaceTec SDK (not served anywhere): cancel button look.
package com.facetec.sdk;

public final class FaceTecCancelButtonCustomization {
    public enum ButtonLocation { TOP_LEFT }

    public int customImage;
    private ButtonLocation location = ButtonLocation.TOP_LEFT;

    public void setLocation(ButtonLocation location) {
        this.location = location;
    }

    public ButtonLocation getLocation() {
        return location;
    }
}
