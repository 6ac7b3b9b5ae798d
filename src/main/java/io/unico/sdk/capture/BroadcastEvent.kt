package io.unico.sdk.capture

/** What a broadcast event carries to the listeners (LooperBroadcaster hands it on as it is). */
interface BroadcastEvent
