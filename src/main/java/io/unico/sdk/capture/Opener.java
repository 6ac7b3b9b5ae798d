/*
 * Turns a FileRequest into a non-null result typed only as Object.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface Opener {
    @NotNull
    Object open(@NotNull FileRequest request);
}
