package io.unico.sdk.capture;

/** The result of a query (QueryExecutor, RemoteQuery). */
public final class QueryResult {}
