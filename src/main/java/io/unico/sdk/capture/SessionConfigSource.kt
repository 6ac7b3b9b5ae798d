package io.unico.sdk.capture

/** Where a session's configuration comes from (registered by CaptureWiring through ShownProvider; ProgressProvider reads it). */
interface SessionConfigSource
