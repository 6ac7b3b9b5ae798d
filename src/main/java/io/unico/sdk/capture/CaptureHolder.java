/*
 * Contract to read, replace with a non-null item, or clear a held CaptureItem; a read may yield
 * null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CaptureHolder {
    @Nullable
    CaptureItem get();

    void clear();

    void set(@NotNull CaptureItem src);
}
