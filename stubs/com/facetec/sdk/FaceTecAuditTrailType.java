// Stand-in for the FaceTec SDK (not served anywhere): audit-trail image height.
package com.facetec.sdk;

public enum FaceTecAuditTrailType {
    HEIGHT_640
}
