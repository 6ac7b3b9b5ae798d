package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface SelfieCameraOpener {
    void openCamera(@NotNull CameraPreparation configurator);
}
