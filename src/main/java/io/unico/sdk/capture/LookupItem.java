package io.unico.sdk.capture;

/** A value an ItemLookup gives. */
public final class LookupItem {}
