package io.unico.sdk.capture

/** The listener registry under the name the list and task notifiers give it. */
typealias ListenerSource = ListenerRegistry
