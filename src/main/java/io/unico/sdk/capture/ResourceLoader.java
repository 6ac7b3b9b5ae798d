/*
 * Suspending loader that takes an endpoint, a ResourceClient and a list of file names, and
 * delivers an Outcome of LoadedResources through the continuation.
 */
package io.unico.sdk.capture;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResourceLoader {
    @Nullable
    Object load(@NotNull String endpoint, @NotNull ResourceClient client, @NotNull List<String> fileNames, @NotNull Continuation<? super Outcome<LoadedResources>> continuation);
}
