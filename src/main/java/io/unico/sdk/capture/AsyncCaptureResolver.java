/*
 * Kotlin suspend-style resolver: resolve takes a request, options and a Continuation that receives
 * ResolveResult<T>, and returns a nullable Object.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AsyncCaptureResolver {
    @Nullable
    <T> Object resolve(
            @NotNull ResolveRequest request,
            @NotNull ResolveOptions options,
            @NotNull Continuation<? super ResolveResult<T>> continuation
    );
}
