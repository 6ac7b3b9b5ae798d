package io.unico.sdk.capture;

/** A source a Loader loads from. */
public interface LoadSource {}
