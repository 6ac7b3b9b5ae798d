package io.unico.sdk.capture;

/**
 * Holder for two integer positions.
 */
public class Position {
    public int first;
    public int second;
}
