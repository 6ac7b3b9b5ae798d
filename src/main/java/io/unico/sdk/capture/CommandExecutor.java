/*
 * Runs a string command as a Kotlin suspend function, completing with an ApiResult that carries
 * Unit.
 */
package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandExecutor {
    @Nullable
    Object execute(@NotNull String command, @NotNull Continuation<? super ApiResult<Unit>> continuation);
}
