/*
 * Suspend-style call taking a non-null String; through its Continuation it delivers a CallOutcome
 * wrapping dispatchWindowInsetsAnimationPrepare, and its Object return carries either that value
 * or a suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface dispatchWindowInsetsAnimationStart {
    @Nullable
    Object onSystemChangedTypeCameraTimeoutFaceInference(@NotNull String value, @NotNull Continuation<? super CallOutcome<dispatchWindowInsetsAnimationPrepare>> continuation);
}
