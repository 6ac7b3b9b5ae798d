package io.unico.sdk.capture

/** What BroadcastLambda builds; no file names its members. */
interface sendBroadcast
