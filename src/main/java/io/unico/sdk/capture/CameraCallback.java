/*
 * Callback pair for a camera closed with a message, or an error with an optional code and message.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CameraCallback {
    void onCameraClosed(@NotNull String errorMessage);
    void onCameraError(@Nullable Integer errorCode, @Nullable String message);
}
