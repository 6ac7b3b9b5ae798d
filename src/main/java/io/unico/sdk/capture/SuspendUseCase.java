/*
 * A generic suspend-style contract: execute takes a P and completes its Continuation with an R, or
 * suspends.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SuspendUseCase<P, R> {
    @Nullable
    Object execute(P params, @NotNull Continuation<? super R> continuation);
}
