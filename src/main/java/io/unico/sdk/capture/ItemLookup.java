/*
 * Adds a suspending keyed find to ValueLookup for LookupItem values.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lookup of {@link LookupItem} values.
 */

public interface ItemLookup extends ValueLookup<LookupItem> {
    /**
     * This is the compiled form of a Kotlin suspend function: it returns an Outcome wrapping a
     * CaptureItem, or the suspension marker.
     */
    @Nullable
    Object find(@NotNull String key, @NotNull Continuation<? super Outcome<CaptureItem>> continuation);
}
