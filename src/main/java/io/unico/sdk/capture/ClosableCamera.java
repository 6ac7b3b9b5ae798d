/*
 * Reports whether the camera was closed by a manual action.
 */
package io.unico.sdk.capture;

public interface ClosableCamera {
    boolean isClosedManually();
}
