package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspending loader of the device's location (UnicoCheckLoader, over a LocationRepository).
 */

public interface DataLoader {
    @Nullable
    Object load(
            @NotNull Continuation<? super LocationInfo> $completion);
}
