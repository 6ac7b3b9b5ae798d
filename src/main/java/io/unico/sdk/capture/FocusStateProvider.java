/*
 * Provides a nullable focus state and handles focus on an optional target, returning a boolean.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

public interface FocusStateProvider {
    @Nullable
    Boolean focusState();

    boolean handleFocus(@Nullable FocusTarget focusView);
}
