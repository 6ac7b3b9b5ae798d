package io.unico.sdk.capture;

/**
 * Lookup of double values.
 */

public interface DoubleLookup extends ValueLookup<Double> {
}
