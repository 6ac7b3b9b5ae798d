/*
 * A single yes-or-no test, so callers can pass a condition as an object.
 */
package io.unico.sdk.capture;

public interface Checker {
    boolean check();
}
