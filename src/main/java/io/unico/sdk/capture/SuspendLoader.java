/*
 * Java view of a Kotlin suspend function producing a LoadResult. The returned Object is the value
 * or the coroutine suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SuspendLoader {
    @Nullable
    Object load(@NotNull Continuation<? super LoadResult> continuation);
}
