package io.unico.sdk.capture;

/**
 * Marker interface.
 */

public interface Marker { }
