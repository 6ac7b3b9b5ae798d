/*
 * Declares a suspending face inference call keyed by a token and a device token, resolving to an
 * ApiResult of FaceInferenceResponse.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionApi {
    @Nullable
    Object inferFace(@NotNull String token, @NotNull String deviceToken, @NotNull Continuation<? super ApiResult<FaceInferenceResponse>> continuation);
}
