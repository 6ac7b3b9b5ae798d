package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface SelfieCameraOpener {
    void openCamera(@NotNull CameraPreparation configurator);

    /** Told when the project config file can't be had (ConfigLoader). */
    void notifyError(@NotNull ConfigError error);
}
