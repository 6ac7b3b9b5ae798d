package io.unico.sdk.capture

/** The app's flags, one of the flag sets EmptyFlagProvider gives. */
interface AppFlags
