/*
 * Public int and char fields with no methods or checks; names like firstRow or col1 are not
 * enforced here, and unset fields read as 0 or the null character.
 */
package io.unico.sdk.capture;

public class Geolocation {
    public int x;
    public int y;
    public int width;
    public int height;
    public int offset;
    public char code;
    public char label;
    public int index;
    public int position;
    public int firstRow;
    public int secondRow;
    public int firstColumn;
    public int secondColumn;
    public int row1;
    public int row2;
    public int col1;
    public int col2;
    public int key;
    public char first;
    public char second;
    public char firstChar;
    public char secondChar;
    public int onErrorAcessoBio;
    public int onSystemClosedCameraTimeoutSession;
}
