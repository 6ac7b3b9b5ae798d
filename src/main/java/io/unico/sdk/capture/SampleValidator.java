/*
 * Fixes Operation's two type arguments to Sample and Boolean.
 */
package io.unico.sdk.capture;

public interface SampleValidator extends Operation<Sample, Boolean> {
}
