package io.unico.sdk.capture

/** The command that dismisses the bridged screen (BridgeCallbacks.CommandHandler dispatches it). */
interface DismissCommand
