package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspending loader for data requests.
 * UnicoCheckLoader's form: it loads the device's location over a LocationRepository and takes no request.
 */

public interface DataLoader {
    @Nullable
    Object load(
            @NotNull Continuation<? super LocationInfo> $completion);
}
