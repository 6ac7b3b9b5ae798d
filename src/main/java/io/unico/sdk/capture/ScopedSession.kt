package io.unico.sdk.capture

import org.json.JSONObject

/**
 * The [Session] DefaultSessionFactory builds: the registered insets and mode and two JSON objects. Another class
 * than [DefaultSession], the (transition, referrer) session SessionProvider builds.
 */
class ScopedSession(
    private val insets: CaptureInsets,
    private val mode: SessionMode,
    private val first: JSONObject,
    private val second: JSONObject,
) : Session
