/*
 * Declares a store that lists its entries and adds one, returning an Entry.
 */
package io.unico.sdk.capture;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface EntryStore {
    @NotNull
    List<Entry> getEntries();

    @NotNull
    Entry add(@NotNull Entry entry);
}
