package io.unico.sdk.capture

/** The command that changes a bridged screen's visibility, handed to a [BridgeCallbacks.CommandHandler]. */
class VisibilityCommand
