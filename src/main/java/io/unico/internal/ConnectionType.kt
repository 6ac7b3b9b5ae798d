package io.unico.internal

/** Which server a connection is for: the analysis API (the event log goes there too). */
internal enum class ConnectionType { API }
