package io.unico.sdk.capture

/** The provider of the API's base URL, under the name AuthorizedRequestSender and RemoteSearchRepository give it. */
typealias EndpointConfig = BaseUrlProvider
