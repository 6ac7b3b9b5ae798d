/*
 * Mutable record of an index, two characters and a count.
 */
package io.unico.internal;

public class Token {
    public int index;
    public char prefix;
    public char suffix;
    public int count;
}
