/*
 * Plain mutable holder for three integer sizes: width, height, depth.
 */
package io.unico.internal;

public class Dimensions {
    public int width;
    public int height;
    public int depth;
}
