/*
 * Fixes Operation's two type arguments to Region and Boolean.
 */
package io.unico.sdk.capture;

public interface RegionValidator extends Operation<Region, Boolean> {
}
