/*
 * Declares a suspending fetch of CaptureParams that takes request headers as a name-to-value map
 * and wraps the outcome in ApiResult.
 */
package io.unico.sdk.capture;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ParamsFetcher {
    @Nullable
    Object fetchParams(@NotNull Map<String, String> headers, @NotNull Continuation<? super ApiResult<CaptureParams>> continuation);
}
