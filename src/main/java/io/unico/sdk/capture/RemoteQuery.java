/*
 * Runs a query built from three strings as a Kotlin suspend function, completing with a
 * QueryResponse that wraps a QueryResult.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RemoteQuery {
    @Nullable
    Object query(@NotNull String first, @NotNull String second, @NotNull String third, @NotNull Continuation<? super QueryResponse<QueryResult>> continuation);
}
