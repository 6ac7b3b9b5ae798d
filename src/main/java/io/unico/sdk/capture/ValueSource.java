/*
 * Gives a possibly null cached string at once, and a suspend loadValue that produces a string
 * asynchronously.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ValueSource {
    @Nullable
    String cachedValue();

    @Nullable
    Object loadValue(@NotNull Continuation<? super String> continuation);
}
