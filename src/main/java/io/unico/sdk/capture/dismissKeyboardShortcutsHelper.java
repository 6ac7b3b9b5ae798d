package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface dismissKeyboardShortcutsHelper {
    @Nullable
    <T> T onSystemClosedCameraTimeoutSession(@NotNull String key);

    void onSystemClosedCameraTimeoutSession(@NotNull String key, @NotNull Object value);
}
