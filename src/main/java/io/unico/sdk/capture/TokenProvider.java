/*
 * Suspending source of a token string, delivered through the Kotlin continuation passed in.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TokenProvider {
    @Nullable
    Object fetchToken(@NotNull Continuation<? super String> arg1);
}
