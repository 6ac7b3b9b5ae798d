/*
 * Listens for a reset and for each change of CaptureStatus.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface CameraStateListener {
    void onReset();
    void onStateChanged(@NotNull CaptureStatus state);
}
