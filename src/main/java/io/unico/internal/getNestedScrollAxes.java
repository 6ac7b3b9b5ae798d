/*
 * A plain holder of five public int and two public char fields, without behaviour.
 */
package io.unico.internal;

public class getNestedScrollAxes {
    public int OzAttemptsSettings;
    public char setX;
    public char setY;
    public int dispatchDisplayHint;
    public int acceptExpiresAt;
    public int cancel;
    public int getVerticalPosition;
}
