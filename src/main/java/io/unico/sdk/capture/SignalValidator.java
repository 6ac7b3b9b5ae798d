/*
 * Fixes Operation's two type arguments to Signal and Boolean.
 */
package io.unico.sdk.capture;

public interface SignalValidator extends Operation<Signal, Boolean> {
}
