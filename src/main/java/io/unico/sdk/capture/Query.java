package io.unico.sdk.capture;

/** What a QueryExecutor executes. */
public final class Query {}
