package io.unico.sdk.capture

/** The pressed state of the capture view, looked up in the service locator (PressedStateLambda). */
class PressedState(context: android.content.Context)
