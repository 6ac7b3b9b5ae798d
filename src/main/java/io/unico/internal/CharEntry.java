/*
 * Mutable holder pairing a char value with an int index.
 */
package io.unico.internal;

public class CharEntry {
    public int index;
    public char value;
}
