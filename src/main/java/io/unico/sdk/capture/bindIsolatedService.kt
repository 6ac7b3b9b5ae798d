package io.unico.sdk.capture

/** The [sendBroadcast] that BroadcastLambda builds; no file names its members. */
class bindIsolatedService : sendBroadcast
