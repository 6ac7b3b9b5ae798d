/*
 * Loads Content as a Kotlin suspend function; the Object return is the result or a suspension
 * marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContentLoader {
    @Nullable
    Object load(@NotNull Continuation<? super Content> continuation);
}
