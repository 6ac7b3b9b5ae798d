package io.unico.sdk.capture;

/** One entry of an EntryStore. */
public final class Entry {}
