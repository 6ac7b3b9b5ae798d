package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspending typed value reader.
 *
 * @param <R> Value type.
 */

public interface Reader<R> {
    @Nullable Object read(@NotNull Continuation<? super R> $completion);
}
