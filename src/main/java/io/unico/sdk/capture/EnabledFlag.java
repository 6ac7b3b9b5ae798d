/*
 * Single boolean query that reports whether the implementer is enabled.
 */
package io.unico.sdk.capture;

public interface EnabledFlag {
    boolean isEnabled();
}
