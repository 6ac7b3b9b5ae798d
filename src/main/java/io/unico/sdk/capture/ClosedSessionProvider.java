/*
 * Single-method interface; implementers answer one boolean flag query,
 * onSystemClosedCameraTimeoutSession.
 */
package io.unico.sdk.capture;

public interface ClosedSessionProvider {
    boolean onSystemClosedCameraTimeoutSession();
}
