/*
 * Declares a settable CaptureTarget, a name, and a string pair computed from a nullable
 * CaptureSource.
 */
package io.unico.sdk.capture;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TargetHolder {
    @NotNull
    CaptureTarget getTarget();

    @NotNull
    String getName();

    @NotNull
    Pair<String, String> getPair(@Nullable CaptureSource source);

    void setTarget(@NotNull CaptureTarget target);
}
