/*
 * Key-value contract: store saves a non-null object under a string key, and lookup returns a
 * nullable object for a key.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CaptureStore {
    @Nullable
    Object lookup(@NotNull String key);

    void store(@NotNull String key, @NotNull Object value);
}
