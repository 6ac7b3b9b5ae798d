/*
 * Executes an ApiRequest as a generic suspend function; the caller picks the type T inside the
 * resulting ApiResult.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RequestExecutor {
    @Nullable
    <T> Object execute(@NotNull ApiRequest request, @NotNull Continuation<? super ApiResult<T>> continuation);
}
