package io.unico.internal;

/**
 * Simple integer holder.
 */
public class IntHolder {
    public int value;
    public int it; //The integer being held.
}
