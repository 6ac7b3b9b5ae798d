package io.unico.sdk.capture

/** The remote source of a session, over the [SessionApi] (ProgressProvider builds it for the session repository). */
class SessionRemoteSource(private val api: SessionApi)
