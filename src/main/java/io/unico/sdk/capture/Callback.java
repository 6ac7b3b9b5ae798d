/*
 * Defines a one-method callback that receives a single nullable string.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

/**
 * Single-value callback interface.
 */

public interface Callback {
    void invoke(@Nullable String detail);
}
