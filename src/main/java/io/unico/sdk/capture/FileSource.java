/*
 * Declares string-based writing, a filter check on a FilterInput, and keyed reading.
 */
package io.unico.sdk.capture;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * String-keyed read and write contract.
 */

public interface FileSource {
    void write(@NotNull String data);
    boolean accepts(@NotNull FilterInput flag);
    /**
     * The result may be null rather than an empty list.
     */
    @Nullable List<Object> read(@NotNull String key);
}
