/*
 * Starts a timer with a time-out and can cancel it.
 */
package io.unico.sdk.capture;

public interface CaptureTimer {
    void start(long timeOut);

    void cancel();
}
