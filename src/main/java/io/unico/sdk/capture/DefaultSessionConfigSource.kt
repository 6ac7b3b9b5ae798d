package io.unico.sdk.capture

/** The [SessionConfigSource] ShownProvider gives. */
internal class DefaultSessionConfigSource : SessionConfigSource
