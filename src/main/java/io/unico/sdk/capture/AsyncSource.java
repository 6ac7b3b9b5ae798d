package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspending source of a string value.
 */

public interface AsyncSource {
    @Nullable Object fetch(@NotNull Continuation<? super String> $completion);

}
