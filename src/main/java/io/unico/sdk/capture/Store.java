/*
 * Declares generic string-keyed storage, with put and get typed per call.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Key-value storage contract.
 */

public interface Store {
    <T> void put(@NotNull String key, T value);
    /**
     * The caller picks T at each call, and the result may be null.
     */
    @Nullable <T> T get(@NotNull String key);
}
