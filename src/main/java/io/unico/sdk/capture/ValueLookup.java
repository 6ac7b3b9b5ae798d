package io.unico.sdk.capture;

/** A lookup of values of one type (DoubleLookup, ItemLookup). */
public interface ValueLookup<T> {}
