package io.unico.sdk.capture

/** The API's endpoint settings are its base URL (AuthorizedRequestSender, RemoteSearchRepository read baseUrl()). */
typealias EndpointConfig = BaseUrlProvider
