/*
 * Declares a suspending, argument-free call whose Continuation receives a FaceInferenceResult.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FaceInferenceApi {
    @Nullable
    Object inferFace(@NotNull Continuation<? super FaceInferenceResult> continuation);
}
