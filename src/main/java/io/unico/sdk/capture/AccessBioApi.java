/*
 * Declares a Kotlin-style suspending call that sends a ConfigRequest and header strings to a base
 * URL, with the ApiResult of RemoteConfig delivered through the Continuation.
 */
package io.unico.sdk.capture;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AccessBioApi {
    @Nullable
    Object requestAccessBio(@NotNull String baseUrl, @NotNull ConfigRequest request, @NotNull List<String> headers, @NotNull Continuation<? super ApiResult<RemoteConfig>> continuation);
}
