/*
 * Kotlin suspend-style interface: onErrorAcessoBio resumes its Continuation with a
 * getFilterTouchesWhenObscured or returns a suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface dispatchSetPressed {
    @Nullable
    Object onErrorAcessoBio(@NotNull Continuation<? super getFilterTouchesWhenObscured> continuation);
}
