/*
 * Maps a string error code to a nullable Integer code.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ErrorCodeMapper {
    @Nullable
    Integer mapError(@NotNull String errorCode);
}
