/*
 * Predicate contract that decides whether a key matches, given a non-null source and target.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface CaptureMatcher {
    boolean matches(@NotNull String key, @NotNull MatchSource source, @NotNull MatchTarget target);
}
