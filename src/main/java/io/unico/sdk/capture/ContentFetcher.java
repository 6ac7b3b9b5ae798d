/*
 * Java view of a Kotlin suspend function yielding a String. The returned Object is either the
 * result or the coroutine suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContentFetcher {
    @Nullable
    Object fetch(@NotNull Continuation<? super String> continuation);
}
