package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KeyValueStore {
    @Nullable
    Object get(@NotNull String key);

    void put(@NotNull String key, @NotNull Object value);

    /** The value the store args[0] holds under the key args[1]; the selectors do not count. */
    @Nullable
    static Object readValue(@NotNull Object[] args, int selector, int offset, int salt) {
        return ((KeyValueStore) args[0]).get((String) args[1]);
    }
}
