package io.unico.sdk.capture

/** The pressed state of the capture view, registered with the service locator (PressedStateLambda). */
class PressedState(context: android.content.Context)
