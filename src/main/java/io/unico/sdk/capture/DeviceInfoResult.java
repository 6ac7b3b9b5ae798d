/*
 * Plain mutable holder of public int and char fields with no methods; callers set fields directly,
 * and unset ones read as 0 or the null character.
 */
package io.unico.sdk.capture;

public class DeviceInfoResult {
    public int index;
    public int count;
    public char symbol;
    public int suffix;
    public int position;
    public int counter;
    public int readIndex;
    public int step;
    public int loopIndex;
    public int AcessoBioListener;
    public int onErrorAcessoBio;
    public char onSystemClosedCameraTimeoutSession;
    public char onSystemChangedTypeCameraTimeoutFaceInference;
    public char current;
    public char previous;
    public char currentChar;
    public char previousChar;
    public char last;
    public char text;
}
