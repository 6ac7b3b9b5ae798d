/*
 * Supplies an optional Double reading, which may be null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

public interface NumericSource {
    @Nullable
    Double read();
}
