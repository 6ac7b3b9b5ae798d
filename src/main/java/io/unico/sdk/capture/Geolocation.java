package io.unico.sdk.capture;

public class Geolocation {
    public int x;
    public int y;
    public int width;
    public int height;
    public int offset;
    public char code;
    public char label;
}
