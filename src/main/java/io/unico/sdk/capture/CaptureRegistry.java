/*
 * Registry contract that records strings, checks whether a RegistryEntry is present, and lists
 * objects for a key, where the list may be null.
 */
package io.unico.sdk.capture;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CaptureRegistry {
    void record(@NotNull String value);

    boolean contains(@NotNull RegistryEntry entry);

    @Nullable
    List<Object> list(@NotNull String key);
}
