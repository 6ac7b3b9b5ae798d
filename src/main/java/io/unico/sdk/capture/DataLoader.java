package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspending loader for data requests.
 */

public interface DataLoader {
    @Nullable
    Object load(
            @NotNull DataRequest src,
            @NotNull Continuation<? super Outcome<Boolean>> $completion);
}
