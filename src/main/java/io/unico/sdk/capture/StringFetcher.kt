package io.unico.sdk.capture

/** A string source under the name DelegatingStringSource gives the one it wraps. */
typealias StringFetcher = StringSource
