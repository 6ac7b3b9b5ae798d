/*
 * A string-keyed store in which one overloaded method name both reads a typed, nullable value and
 * writes a non-null one.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KeyedValueStore {
    @Nullable
    <T> T onSystemClosedCameraTimeoutSession(@NotNull String key);

    void onSystemClosedCameraTimeoutSession(@NotNull String key, @NotNull Object value);
}
