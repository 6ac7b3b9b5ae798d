package io.unico.sdk.capture

/** The request builder under the name CaptureInitializer and RemoteApiDataSource give it. */
typealias HttpRequestBuilder = RequestBuilder
