/*
 * Mutable pair of integer coordinates, x and y, with no behaviour.
 */
package io.unico.internal;

public class Offset {
    public int x;
    public int y;
}
