/*
 * Single boolean query that reports whether the implementer is ready.
 */
package io.unico.sdk.capture;

public interface ReadyCheck {
    boolean isReady();
}
