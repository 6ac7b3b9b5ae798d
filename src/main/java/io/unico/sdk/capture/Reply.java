package io.unico.sdk.capture;

/** The reply a QueryExecutor answers, holding its result type. */
public final class Reply<T> {}
