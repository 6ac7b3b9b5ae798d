/*
 * Fixes Operation's two type arguments to Measurement and Boolean.
 */
package io.unico.sdk.capture;

public interface MeasurementValidator extends Operation<Measurement, Boolean> {
}
