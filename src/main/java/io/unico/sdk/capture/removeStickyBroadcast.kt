package io.unico.sdk.capture

/** What StickyBroadcastLambda builds: a [checkCallingUriPermission]. No file names its members. */
interface removeStickyBroadcast
