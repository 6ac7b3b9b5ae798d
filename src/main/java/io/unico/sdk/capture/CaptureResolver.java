/*
 * Broad query contract made of boolean checks, nullable Boolean lookups, a reset and string
 * getters. The Boolean results allow true, false or null, while resolveValue, getLabel and getName
 * promise non-null strings. The two accept overloads are picked at compile time by argument type,
 * TransactionRef or ResultEntry.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CaptureResolver {
    boolean isActive();

    boolean isActive(@NotNull SearchQuery search);

    @Nullable
    Boolean findValue(@Nullable String key);

    @NotNull
    String resolveValue(@NotNull ValueSource haystack, @Nullable String needle, @Nullable ValueOption with);

    boolean isReady();

    @NotNull
    String getLabel();

    boolean matches(@NotNull MatchInput input);

    @Nullable
    Boolean lookup(@NotNull LookupToken token);

    void reset();

    boolean accept(@NotNull TransactionRef tid);

    boolean accept(@NotNull ResultEntry result);

    @NotNull
    String getName();

    boolean handles(@NotNull HandlerContext context);
}
