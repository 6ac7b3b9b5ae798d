package io.unico.sdk.capture;

/** What a FileSource / BooleanFilter tests. */
public final class FilterInput {}
