package io.unico.internal

/** Which server a connection is for: the analysis API or the event log. */
internal enum class ConnectionType { API, EVENTS }
