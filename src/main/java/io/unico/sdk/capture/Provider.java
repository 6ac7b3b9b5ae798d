/*
 * Declares a Kotlin suspending fetch of TextData, compiled so that its Object return carries the
 * result or the suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspending provider of {@link TextData}.
 */

public interface Provider {
    @Nullable Object fetchText(@NotNull Continuation<?super TextData> $completion);
}
