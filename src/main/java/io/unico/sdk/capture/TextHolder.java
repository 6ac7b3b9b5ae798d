package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A text value that can be set and read back (SimpleTextHolder holds it). */
public interface TextHolder {
    void onUserClosedCameraManually(@Nullable String value);

    @NotNull
    String onUserClosedCameraManually();
}
