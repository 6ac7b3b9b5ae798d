/*
 * Mutable box for one int, which callers can read and change in place.
 */
package io.unico.sdk.capture;

public class IntValue {
    public int value;
}
