package io.unico.sdk.capture;

/**
 * Called on session timeout; the implementer decides the Boolean it returns.
 */
public interface TimeoutListener {
    boolean onSessionTimeout();
}
