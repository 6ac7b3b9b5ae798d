/*
 * Declares a suspend-style reader that delivers a String through its Continuation parameter.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TextSource {
    @Nullable
    Object read(@NotNull Continuation<? super String> continuation);
}
