package io.unico.sdk.capture

/** The first commit's [Checker] (check(): Boolean), under the name ListenerWrapper implements. */
typealias FlagCheck = Checker
