package io.unico.sdk.capture

/** The API's answer to a search (RemoteSearchRepository). */
class SearchResponse
