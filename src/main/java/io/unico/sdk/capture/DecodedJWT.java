/*
 * Declares a Kotlin suspend-style request that takes three non-null strings and a Continuation
 * receiving a ResponseResult of ResponsePayload. It returns a nullable Object.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DecodedJWT {
    @Nullable
    Object request(@NotNull String first, @NotNull String second, @NotNull String third, @NotNull Continuation<? super ResponseResult<ResponsePayload>> continuation);
}
