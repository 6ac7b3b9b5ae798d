package io.unico.sdk.capture;

/** A value an ItemLookup gives: the CaptureItem its find answers with. */
public interface LookupItem {}
