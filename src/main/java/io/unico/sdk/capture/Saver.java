/*
 * Declares a suspending operation on a string identifier that completes with Unit.
 */
package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspending operation taking a string identifier.
 */

public interface Saver {
    /**
     * Unit completion carries no value, so callers only learn that the operation finished or
     * threw.
     */
    @Nullable Object save(@NotNull String id, @NotNull Continuation<? super Unit> $completion);

}
