package io.unico.sdk.capture

/** The command that finishes the bridged screen (BridgeCallbacks.CommandHandler). */
interface FinishCommand
