package io.unico.sdk.capture

/** What a [RemoteRequestRepository] request answers. */
interface RequestResponse
