package io.unico.sdk.capture

/** Tracks focus for the touchables service; TouchablesServiceFactory builds one with no arguments. */
class FocusTracker
