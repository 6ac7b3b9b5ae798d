package io.unico.sdk.capture

/** The command that changes the bridged screen's visibility (BridgeCallbacks.CommandHandler). */
interface VisibilityCommand
