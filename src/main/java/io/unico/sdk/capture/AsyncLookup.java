/*
 * Suspending lookup that takes a string key and delivers an Outcome of LookupResult through the
 * Kotlin continuation passed in.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AsyncLookup {
    @Nullable
    Object lookup(@NotNull String arg1, @NotNull Continuation<? super Outcome<LookupResult>> arg2);
}
