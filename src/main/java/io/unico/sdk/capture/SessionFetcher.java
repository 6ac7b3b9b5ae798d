/*
 * Declares a suspending, argument-free fetch whose Continuation receives the SessionData it
 * produces.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionFetcher {
    @Nullable
    Object fetchSession(@NotNull Continuation<? super SessionData> continuation);
}
