package io.unico.sdk.capture

/** Tracks focus for the touchables service; TouchablesRegistration builds one with no arguments. */
class FocusTracker
