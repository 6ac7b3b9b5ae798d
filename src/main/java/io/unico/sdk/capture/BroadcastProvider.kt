package io.unico.sdk.capture

/** Gives the capture's broadcasts; BroadcastProviderFactory builds a DefaultBroadcastProvider for it. */
interface BroadcastProvider
