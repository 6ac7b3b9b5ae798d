/*
 * Declares a suspending session request built from a token, a device token and an origin string,
 * resolving to an ApiResult of SessionResponse.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionRequest {
    @Nullable
    Object requestSession(@NotNull String token, @NotNull String deviceToken, @NotNull String origin, @NotNull Continuation<? super ApiResult<SessionResponse>> continuation);
}
