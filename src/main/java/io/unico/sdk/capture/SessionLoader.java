/*
 * Declares a suspending load that takes a SessionCheck and completes with a TaskResult carrying a
 * String.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionLoader {
    @Nullable
    Object loadSession(@NotNull SessionCheck checkSession, @NotNull Continuation<? super TaskResult<String>> continuation);
}
