/*
 * Callback that receives a root detection result and a detail code as two ints.
 */
package io.unico.sdk.capture;

public interface RootDetectionListener {
    void onRootDetectionResultReceived(int result, int detail);
}
