package io.unico.sdk.capture

/** The answer the SDK's API sends to a request (RemoteApiDataSource reads it from JSON; the load and fetch use cases hand it on). */
class ApiResponse
