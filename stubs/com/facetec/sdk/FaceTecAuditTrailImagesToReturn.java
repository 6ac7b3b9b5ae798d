// Stand-in for the FaceTec SDK (not served anywhere): how many audit-trail images a session keeps.
package com.facetec.sdk;

public enum FaceTecAuditTrailImagesToReturn {
    UP_TO_SIX
}
