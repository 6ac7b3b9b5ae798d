/*
 * Single boolean query that reports whether the implementer is pending.
 */
package io.unico.sdk.capture;

public interface PendingCheck {
    boolean isPending();
}
