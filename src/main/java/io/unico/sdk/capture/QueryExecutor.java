/*
 * Declares a Kotlin suspend-style executor that takes a Query and completes its Continuation with
 * a Reply of QueryResult.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface QueryExecutor {
    @Nullable
    Object execute(@NotNull Query query, @NotNull Continuation<? super Reply<QueryResult>> continuation);
}
