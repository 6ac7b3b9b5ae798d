/*
 * A single-method callback contract whose execute takes no arguments and returns nothing.
 */
package io.unico.sdk.capture;

public interface TextView {
    void execute();
}
