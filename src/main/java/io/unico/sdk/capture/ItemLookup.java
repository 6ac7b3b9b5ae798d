package io.unico.sdk.capture;

/**
 * Lookup of {@link LookupItem} values.
 */

public interface ItemLookup extends ValueLookup<LookupItem> { }
