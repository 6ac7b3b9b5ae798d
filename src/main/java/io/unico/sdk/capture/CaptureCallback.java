package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface CaptureCallback {
    void onEvent(@NotNull CaptureEvent event);

    void onMessage(@NotNull String message);
}
