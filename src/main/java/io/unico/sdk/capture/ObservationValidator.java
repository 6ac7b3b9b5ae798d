/*
 * Fixes Operation's two type arguments to Observation and Boolean.
 */
package io.unico.sdk.capture;

public interface ObservationValidator extends Operation<Observation, Boolean> {
}
