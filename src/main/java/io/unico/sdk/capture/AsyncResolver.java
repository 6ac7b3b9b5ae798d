/*
 * Resolves a string together with a ResolveStep into a ResolveResult of ResolvedData, returned
 * directly or delivered through the Kotlin Continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AsyncResolver {

	@Nullable
	Object resolveAsync(@NotNull String str, @NotNull ResolveStep next, @NotNull Continuation<? super ResolveResult<ResolvedData>> continuation);
}
