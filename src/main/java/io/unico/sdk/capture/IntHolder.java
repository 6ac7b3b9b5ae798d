/*
 * Mutable holder for one int, so a callee can change a value that its caller then reads.
 */
package io.unico.sdk.capture;

public class IntHolder {
    public int value;
}
