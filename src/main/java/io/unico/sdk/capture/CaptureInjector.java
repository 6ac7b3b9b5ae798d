/*
 * Contract for a single inject action that takes no arguments and returns nothing.
 */
package io.unico.sdk.capture;

public interface CaptureInjector {
    void inject();
}
