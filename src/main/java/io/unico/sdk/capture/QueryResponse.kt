package io.unico.sdk.capture

/** The answer to a [RemoteQuery], holding the type of its result (ApiResponse is the plain answer the load use cases hand on). */
class QueryResponse<T>
