package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KeyValueStore {
    @Nullable
    Object get(@NotNull String key);

    void put(@NotNull String key, @NotNull Object value);
}
