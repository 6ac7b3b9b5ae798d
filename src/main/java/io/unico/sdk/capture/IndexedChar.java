/*
 * Mutable holder that pairs a character with an integer index in public fields.
 */
package io.unico.sdk.capture;

public class IndexedChar {
    public char symbol;
    public int index;
}
