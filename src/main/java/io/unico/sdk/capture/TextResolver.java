/*
 * Looks up text for a key in the given file path, possibly returning null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TextResolver {
    @Nullable
    String resolve(@NotNull String key, @NotNull String filePath);
}
